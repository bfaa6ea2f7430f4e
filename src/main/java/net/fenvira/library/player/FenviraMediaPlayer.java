package net.fenvira.library.player;

public class FenviraMediaPlayer {
	public FenviraMediaPlayer(String url, int quizid) {
	}

	public void run() {
	}
}
