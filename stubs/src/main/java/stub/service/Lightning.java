// Stand-in for the Fenvira e-learning service (test double in stubs/), not the real service: its lightning (BitTorrent) side.
package stub.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.turn.ttorrent.client.Client;
import com.turn.ttorrent.client.SharedTorrent;
import com.turn.ttorrent.common.Torrent;
import com.turn.ttorrent.tracker.TrackedTorrent;
import com.turn.ttorrent.tracker.Tracker;

/**
 * A ttorrent tracker on 127.0.0.1 and one seeding ttorrent client (bound to the loopback address)
 * per content file that the data delivers through lightning. Each file's torrent is its ".ltn"
 * file, named after the content file ({@code <file name>.ltn}).
 */
final class Lightning {

	private final Tracker tracker;
	private final URI announce;
	private final int port;
	private final Map<String, byte[]> ltnFiles = new HashMap<>();
	private final Map<String, String> nameByPath = new HashMap<>();
	private final List<Client> seeders = new ArrayList<>();

	Lightning(InetAddress address, int port) throws IOException {
		this.port = port;
		tracker = new Tracker(new InetSocketAddress(address, port));
		// the tracker's own URL names the host by its canonical name; the torrents name the address
		announce = URI.create("http://" + address.getHostAddress() + ":" + port + "/announce");
		tracker.start();
	}

	int port() {
		return port;
	}

	/** Makes, announces and seeds the torrent of this file once; answers the .ltn file name. */
	synchronized String ensure(File content) throws Exception {
		String path = content.getCanonicalPath();
		String name = nameByPath.get(path);
		if (name != null)
			return name;
		if (!content.isFile())
			throw new IOException("no such file: " + content);
		name = content.getName() + ".ltn";
		if (ltnFiles.containsKey(name))
			throw new IOException("two lightning files are named " + content.getName());
		Torrent torrent = Torrent.create(content, announce, "Fenvira service stand-in");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		torrent.save(bytes);
		tracker.announce(new TrackedTorrent(torrent));
		Client seeder = new Client(InetAddress.getLoopbackAddress(), new SharedTorrent(torrent, content.getParentFile(), true));
		seeder.share(-1);
		seeders.add(seeder);
		ltnFiles.put(name, bytes.toByteArray());
		nameByPath.put(path, name);
		System.out.println("[lightning] seeding " + content.getName() + " (" + torrent.getHexInfoHash() + ") as " + name);
		return name;
	}

	synchronized byte[] ltn(String name) {
		return ltnFiles.get(name);
	}

	synchronized void stop() {
		for (Client c : seeders) {
			try {
				c.stop();
			} catch (RuntimeException e) {
				System.out.println("[lightning] stopping a seeder: " + e);
			}
		}
		seeders.clear();
		tracker.stop();
	}
}
