package jaltavik.client;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.class_310;

import jaltavik.client.screen.RestartLockScreen;
import standin.StandInClient;

/** A stand-in client process that opens the restart lock, tries Escape and waits for the lock to end it. */
public final class RestartLockRun {
	private RestartLockRun() {
	}

	public static void main(String[] args) throws IOException {
		StandInClient client = new StandInClient(Path.of(args[0]));
		class_310.method_1551().method_1507(new RestartLockScreen());
		client.command("key escape");
		client.command("wait 1200");
		client.command("wait 10000");
		System.out.println("still running");
	}
}
