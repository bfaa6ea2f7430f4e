package net.fenvira.FenviraSecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.fenvira.start.Fenvira;

import org.junit.jupiter.api.Test;

class VerifyUserTest {
	static final String HEADER = "/*\n* Fenvira Desktop Application Verification File\n"
			+ "* Do not edit the following encrypted string\n*/\n";

	@Test
	void ctnLineMustDecryptToTheFoldersUser() throws Exception {
		Fenvira.storage();
		File usb = new File(Fenvira.HOME, "usb");
		File account = new File(usb, "com.fenvira.classleslate");
		account.mkdirs();
		Files.writeString(new File(account, "fenvira.properties").toPath(), "username=demo\nuserid=101\n");
		File ctn = new File(usb, "fenvira.ctn");

		String line = SecurityCheck.encrypt("demo,101");
		assertEquals("demo,101", SecurityCheck.decrypt(line));
		assertFalse(line.contains("demo"));
		Files.writeString(ctn.toPath(), HEADER + line);
		assertTrue(VerifyUser.Verify(ctn));
		File other = new File(usb, "fenvira.txt");
		Files.writeString(other.toPath(), HEADER + line);
		assertFalse(VerifyUser.Verify(other), "not the status of the call before");

		char[] forged = line.toCharArray();
		forged[20] = forged[20] == 'A' ? 'B' : 'A';
		assertEquals("false", SecurityCheck.decrypt(new String(forged)));
		assertEquals("false", SecurityCheck.decrypt("demo,101"));
		Files.writeString(ctn.toPath(), HEADER + new String(forged));
		assertFalse(VerifyUser.Verify(ctn));

		Files.writeString(ctn.toPath(), HEADER + SecurityCheck.encrypt("demo,102"));
		assertFalse(VerifyUser.Verify(ctn));
	}
}
