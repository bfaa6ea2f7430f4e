package net.fenvira.library.pptviewer;

public class FenviraPPTViewer {
	public static void main(String... args) {
	}
}
