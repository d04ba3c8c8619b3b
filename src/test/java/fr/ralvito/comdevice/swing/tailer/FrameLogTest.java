/*
 * Checks the application log tab against a file that is first large, then grows, then is replaced
 * by a shorter one.
 */
package fr.ralvito.comdevice.swing.tailer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.ralvito.comdevice.TestHome;
import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.utils.FileUtils;

import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * The Log window follows the program's log: its last 30000 characters, what is appended, a rotation.
 */
public class FrameLogTest {

	@Test(timeout = 30000)
	public void applicationLogTabFollowsGrowingAndRotatedLog() throws Exception {
		TestHome.prepare();
		File log = FileUtils.getApplicationLogFile();
		StringBuilder text = new StringBuilder();
		// These 4000 lines come to about 55000 characters, far more than the 30000 shown, so the
		// early lines must be left out.
		for (int i = 0; i < 4000; i++) {
			text.append("old line ").append(i).append('\n');
		}
		TestHome.write(log, text.toString());

		FrameLog.getInstance().initTailer();
		JTabbedPane tabs = TestHome.find(FrameLog.getInstance().getContentPane(), JTabbedPane.class);
		TextPaneLog pane = (TextPaneLog) ((JScrollPane) tabs.getComponentAt(tabs.indexOfTab("ComDevice"))).getViewport().getView();
		TestHome.await(() -> pane.getText().contains("old line 3999\n"));
		assertFalse(pane.getText().contains("old line 10\n"));

		TestHome.append(log, "appended line\n");
		TestHome.await(() -> pane.getText().contains("appended line"));

		// One short line makes the file shorter than the read position, which the tailer treats as
		// a rotation, so a rotated notice appears in the pane.
		TestHome.write(log, "after rotation\n");
		TestHome.await(() -> pane.getText().contains("after rotation"));
		assertTrue(pane.getText().contains(Msg.getInstance().getString("log.rotated").trim()));
	}
}
