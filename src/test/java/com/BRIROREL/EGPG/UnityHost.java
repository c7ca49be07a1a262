/*
 * Replays a script of Unity's calls against a live GPGSActivity and prints what the activity
 * reports. The script comes from the "calls" system property, with a default path if the property
 * is unset. Blank lines and lines starting with '#' are skipped. "account NAME" adds a Google
 * account, "result CODE RESPONSE" delivers an activity result with null data, and any other line
 * is invoked by reflection. After each line the main looper is idled and any new "Unity" and
 * "GamesClient" log lines are printed.
 */
package com.BRIROREL.EGPG;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

// The start: Android launches GPGSActivity, and Unity's part is played from a calls file (see README).
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	private int mLogsShown;

	@Test
	public void run() throws Exception {
		String file = System.getProperty("calls", "src/test/resources/unity-calls.txt");
		GPGSActivity activity = Robolectric.buildActivity(GPGSActivity.class).setup().get();
		printLogs();
		for (String line : Files.readAllLines(Paths.get(file))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] words = line.split(" ", 3);
			if (words[0].equals("account")) {
				// substring(8) keeps everything after "account ", so a name may contain spaces.
				shadowOf(AccountManager.get(activity)).addAccount(new Account(line.substring(8), "com.google"));
			} else if (words[0].equals("result")) {
				activity.onActivityResult(Integer.parseInt(words[1]), Integer.parseInt(words[2]), null);
			} else {
				call(activity, line);
			}
			shadowOf(activity.getMainLooper()).idle();
			printLogs();
		}
	}

	// As Unity's AndroidJavaObject.Call does: the method of that name and number of arguments.
	private static void call(GPGSActivity activity, String line) throws Exception {
		String name = line.split(" ", 2)[0];
		for (Method method : GPGSActivity.class.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			// The split limit leaves the rest of the line in the last argument: "UpdateState 1 lvl
			// 3" against (int, String) gives "1" and "lvl 3". A line with too few words gives too
			// few pieces and is skipped.
			String[] words = line.split(" ", types.length + 1);
			if (!method.getName().equals(name) || words.length != types.length + 1) {
				continue;
			}
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				// Only int and String parameters are supported; everything else is passed as a
				// String.
				args[i] = types[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
			}
			method.setAccessible(true);
			Object result = method.invoke(activity, args);
			if (method.getReturnType() != void.class) {
				System.out.println("= " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
			}
			return;
		}
		System.out.println("no method " + line);
	}

	private void printLogs() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		// mLogsShown counts entries already printed, so each call prints only the new ones.
		for (; mLogsShown < logs.size(); mLogsShown++) {
			ShadowLog.LogItem item = logs.get(mLogsShown);
			if (item.tag.equals("Unity") || item.tag.equals("GamesClient")) {
				System.out.println("  " + item.tag + ": " + item.msg);
			}
		}
	}
}
