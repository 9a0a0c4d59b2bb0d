/*
 * Checks the Security screen's connection list in two ways. The first test reads live loopback
 * sockets from the system tables; the second feeds a hand-written table file straight to
 * ConnectionLoadTask. The first test finds its sockets' uid as the app would and installs a
 * package under that uid, so the rows carry the package's label. The second test uses a uid that
 * no package has. open waits for the screen's own load, and rows binds every adapter position into
 * a fresh holder to read the texts.
 */
package com.bramenex.ApkInstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bramenex.ApkInstaller.model.ConnectionEntry;
import com.bramenex.ApkInstaller.model.ProtocolEntry;
import com.bramenex.ApkInstaller.task.ConnectionLoadTask;
import com.bramenex.ApkInstaller.ui.Security;

import apk.util.ApkUtils;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Security screen lists the machine's connections with the app owning each uid. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	@Test
	public void listsOwnSocketsWithTheAppOfTheirUid() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// Opens a listening server, a connected client with its accepted end, and a UDP socket,
		// all on loopback; try-with-resources closes them after the checks.
		try (ServerSocket server = new ServerSocket(0, 50, loopback);
				Socket client = new Socket(loopback, server.getLocalPort());
				Socket accepted = server.accept();
				DatagramSocket udp = new DatagramSocket(0, loopback)) {
			int port = server.getLocalPort();
			// The sockets' real uid, read from /proc/net as the app reads it (tcp6 holds them when
			// Java uses dual-stack sockets).
			int uid = -1;
			// Either table may be missing, which is ignored, and uid stays -1 if no row in state
			// 0A has this port.
			for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
				try {
					for (ConnectionEntry e : ApkUtils.readNetConnections(table)) {
						if (e.localPort == port && "0A".equals(e.state)) uid = e.uid;
					}
				} catch (java.io.FileNotFoundException absent) {
				}
			}
			PackageInfo info = new PackageInfo();
			info.packageName = "com.example.netprobe";
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			// Giving the package the sockets' uid is what lets the rows name it Net Probe.
			info.applicationInfo.uid = uid;
			info.applicationInfo.nonLocalizedLabel = "Net Probe";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
			// A layered icon, which the icon cache has to turn into a bitmap.
			Drawable square = new BitmapDrawable(null, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.setUnbadgedApplicationIcon(info.packageName, new LayerDrawable(new Drawable[] {square}));

			String all = String.join("\n", rows(open()));
			// IPv[46] accepts a row from either table, and the remote side of a listening socket
			// is not checked.
			assertRow(all, "TCP IPv[46]\\|127\\.0\\.0\\.1:" + port + "\\|[^|]*\\|LISTEN");
			assertRow(all, "TCP IPv[46]\\|127\\.0\\.0\\.1:" + client.getLocalPort() + "\\|127\\.0\\.0\\.1:" + port + "\\|ESTABLISHED");
			// UDP rows show ? as their state.
			assertRow(all, "UDP IPv[46]\\|127\\.0\\.0\\.1:" + udp.getLocalPort() + "\\|[^|]*\\|\\?");
		}
	}

	/** The port name and state are given to TCP rows only; the port name is the remote port's. */
	@Test
	public void remotePortNameAndStateOnlyForTcp() throws Exception {
		Security activity = open();
		File table = File.createTempFile("tcp", null);
		table.deleteOnExit();
		// One table row: in 0100007F:9C40 the address bytes are read in reverse order and port
		// 0x9C40 is 40000. Remote port 0x0050 is 80, state 01 is shown as ESTABLISHED, and uid
		// 4242 belongs to no package.
		Files.write(table.toPath(), ("  sl  local_address rem_address   st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode\n"
				+ "   0: 0100007F:9C40 0200007F:0050 01 00000000:00000000 00:00000000 00000000  4242        0 1 1\n").getBytes());
		ConnectionLoadTask task = new ConnectionLoadTask(activity);
		// The same file is loaded once as a TCP group (first argument true) and once as a UDP
		// group (false).
		task.loadGroup(new ProtocolEntry(true, "TCP IPv4", table.getPath()));
		task.loadGroup(new ProtocolEntry(false, "UDP IPv4", table.getPath()));
		// Idling delivers the task's results to the list.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = rows(activity);
		// Remote port 80 gives the TCP row the port name http. The UDP row gets ? for both state
		// and port name. The app column is ? because no package owns uid 4242.
		assertTrue(rows.toString(), rows.contains("?|TCP IPv4|127.0.0.1:40000|127.0.0.2:80|ESTABLISHED|http"));
		assertTrue(rows.toString(), rows.contains("?|UDP IPv4|127.0.0.1:40000|127.0.0.2:80|?|?"));
	}

	/** Starts the screen and waits until its connection task is done. */
	private static Security open() throws InterruptedException {
		Security activity = Robolectric.buildActivity(Security.class).setup().get();
		View progress = activity.findViewById(android.R.id.progress);
		// The loop runs up to 500 rounds of 10 ms; the assertion then fails if loading has not
		// ended.
		for (int i = 0; i < 500 && progress.getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(View.GONE, progress.getVisibility());
		return activity;
	}

	/** Each row as the list shows it: app|protocol|local|remote|state|port name. */
	private static List<String> rows(Security activity) {
		RecyclerView list = activity.findViewById(android.R.id.list);
		RecyclerView.Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Creating and binding a holder for each position reads every row, without depending
			// on which rows the RecyclerView has laid out.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			View v = holder.itemView;
			rows.add(text(v, android.R.id.title) + "|" + text(v, R.id.protocol) + "|" + text(v, R.id.local) + "|"
					+ text(v, R.id.remote) + "|" + text(v, R.id.status) + "|" + text(v, R.id.port_tips));
		}
		return rows;
	}

	/** A row of the app "Net Probe" with the given protocol|local|remote|state and no port name. */
	private static void assertRow(String all, String regex) {
		// (?s) lets .* cross line breaks, so the row may sit anywhere in the text, but it must
		// fill a whole line and end with ? as its port name.
		assertTrue(all, all.matches("(?s)(.*\n)?Net Probe\\|" + regex + "\\|\\?(\n.*)?"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
