// Stand-in for the vendor's download, update, play-report and account servers: an HTTP server on
// 127.0.0.1 that serves the files in stubs/data/server, keeps play reports, and answers the account
// commands (users in memory, seeded from stubs/data/account.txt; billing stays unpaid).
package host;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.security.AIWISecurity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VendorServer {
	public final List<String> playReports = new CopyOnWriteArrayList<String>();
	/** Whether files are sent with Content-Type and Last-Modified (a server may leave them out). */
	public volatile boolean fileHeaders = true;

	private final HttpServer m_server;
	private final File m_dataDir;
	private String m_guestPermissions = "";
	private volatile String m_sKey = "";
	private final Map<String, Map<String, String>> m_users = new ConcurrentHashMap<String, Map<String, String>>();

	private VendorServer() throws IOException {
		m_dataDir = new File("stubs/data/server").getCanonicalFile();
		String sSection = "";
		for (String sLine : Files.readAllLines(new File(m_dataDir.getParentFile(), "account.txt").toPath(), StandardCharsets.UTF_8)) {
			if (sLine.startsWith("#") || sLine.isEmpty()) {
				continue;
			}
			if (sLine.startsWith("[")) {
				sSection = sLine.substring(1, sLine.length() - 1);
				if (!sSection.equals("guest")) {
					m_users.put(sSection, new LinkedHashMap<String, String>());
				}
			} else if (sSection.equals("guest")) {
				m_guestPermissions += sLine + "\r\n";
			} else {
				int iPos = sLine.indexOf('=');
				m_users.get(sSection).put(sLine.substring(0, iPos), sLine.substring(iPos + 1));
			}
		}
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", this::serveFile);
		m_server.createContext("/AIWI_Android/Default.aspx", this::playReport);
		m_server.createContext("/AIWI_Android/AIWIAuthorize.aspx", this::account);
	}

	public static VendorServer start() throws IOException {
		VendorServer clsServer = new VendorServer();
		clsServer.m_server.start();
		return clsServer;
	}

	public String base() {
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";
	}

	// aiwi is read here only: its class cannot initialise outside the Android runtime.
	public void pointApp() {
		m_sKey = aiwi.ENCRYPT_KEY;
		aiwi.URL_GAME_ZONE_PIC = base() + "AIWI/Android/game_zone_pic.zip";
		aiwi.BASE_URL_GAME_APK = base() + "AIWI/Android/";
		aiwi.UPDATE_SERVER = base() + "apk_update/";
		aiwi.LOGIN_PRE_URL = base() + "AIWI_Android/AIWIAuthorize.aspx?data=";
		aiwi.SERVER_URL_GAME_INFO = base() + "AIWI_Android/Default.aspx?";
		aiwi.URL_BUY_GAME_PRE = base() + "shop/";
	}

	public void stop() {
		m_server.stop(0);
	}

	public void addUser(String sUserID, String sPassword) {
		Map<String, String> mapUser = new LinkedHashMap<String, String>();
		mapUser.put("PWD", sPassword);
		mapUser.put("UDIDs", "");
		mapUser.put("AiwiMonth", "N");
		mapUser.put("AiwiMoney", "0");
		m_users.put(sUserID, mapUser);
	}

	// Files with Content-Type and Last-Modified (unless fileHeaders is off); "Range: bytes=N-[M]" answered with 206.
	private void serveFile(HttpExchange ex) throws IOException {
		File file = new File(m_dataDir, ex.getRequestURI().getPath()).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(m_dataDir.getPath() + File.separator)) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] aryData = Files.readAllBytes(file.toPath());
		String sName = file.getName();
		String sType = !fileHeaders ? null
				: sName.endsWith(".json") ? "application/json"
				: sName.endsWith(".txt") ? "text/plain; charset=UTF-8"
				: sName.endsWith(".zip") ? "application/zip"
				: sName.endsWith(".apk") ? "application/vnd.android.package-archive"
				: sName.endsWith(".png") ? "image/png" : "application/octet-stream";
		if (fileHeaders)
			ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
					.format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)));
		String sRange = ex.getRequestHeaders().getFirst("Range");
		if (sRange == null || !sRange.startsWith("bytes=")) {
			send(ex, 200, sType, aryData);
			return;
		}
		String[] aryRange = sRange.substring(6).split("-", -1);
		int iStart = Integer.parseInt(aryRange[0]);
		int iEnd = aryRange[1].isEmpty() ? aryData.length - 1 : Math.min(Integer.parseInt(aryRange[1]), aryData.length - 1);
		if (iStart >= aryData.length || iStart > iEnd) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + aryData.length);
			send(ex, 416, sType, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + iStart + "-" + iEnd + "/" + aryData.length);
		send(ex, 206, sType, Arrays.copyOfRange(aryData, iStart, iEnd + 1));
	}

	// SERVER_URL_GAME_INFO + "oemcode=..&gameid=..&macaddress=..": kept, answered 200.
	private void playReport(HttpExchange ex) throws IOException {
		playReports.add(ex.getRequestURI().getRawQuery());
		send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	// LOGIN_PRE_URL + HEX [+ "&lang=.."]: HEX and the reply are StringEncrypt(ENCRYPT_KEY, Key=Value lines).
	private void account(HttpExchange ex) throws IOException {
		String sHex = "";
		for (String sParam : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
			if (sParam.startsWith("data=")) {
				sHex = sParam.substring(5);
			}
		}
		Map<String, String> mapReq = new LinkedHashMap<String, String>();
		for (String sLine : AIWISecurity.StringDecrypt(m_sKey, sHex).split("\r\n")) {
			int iPos = sLine.indexOf('=');
			if (iPos > 0) {
				mapReq.put(sLine.substring(0, iPos), sLine.substring(iPos + 1));
			}
		}
		String sCmd = String.valueOf(mapReq.get("Cmd"));
		String sUserID = mapReq.get("Userid");
		Map<String, String> mapUser = sUserID == null ? null : m_users.get(sUserID);
		boolean bPassword = mapUser != null && mapUser.get("PWD").equals(mapReq.get("PWD"));
		List<String> lstReply = new ArrayList<String>();
		lstReply.add("Cmd=" + sCmd);
		if (sCmd.equals("GetLitePV")) {
			lstReply.add("Success=Y");
			lstReply.add(m_guestPermissions);
		} else if (sCmd.equals("Register") && sUserID != null && mapUser == null) {
			addUser(sUserID, mapReq.get("PWD"));
			lstReply.add(loginReply(sUserID));
		} else if (sCmd.equals("CheckPV") && bPassword) {
			lstReply.add(loginReply(sUserID));
		} else if (sCmd.equals("Register") || sCmd.equals("CheckPV")) {
			// 250: the ID is taken; 257: wrong ID or password
			lstReply.add("Success=N");
			lstReply.add(sCmd.equals("Register") ? "ErrorCode=250" : "ErrorCode=257");
		} else if (sCmd.equals("SetPassword") && mapUser != null) {
			mapUser.put("PWD", mapReq.get("NewPassword"));
			lstReply.add("Success=Y");
		} else if (sCmd.equals("ChangeUserInfo") && mapUser != null) {
			mapUser.put("FirstName", mapReq.get("FirstName"));
			mapUser.put("LastName", mapReq.get("LastName"));
			mapUser.put("Sex", mapReq.get("Sex"));
			mapUser.put("BirthDay", mapReq.get("BirthDate"));
			mapUser.put("Country", mapReq.get("Country"));
			lstReply.add("Success=Y");
		} else if (sCmd.equals("CheckUDID") && bPassword) {
			String sUDIDs = mapUser.get("UDIDs");
			String sDevice = mapReq.get("UDID") + "####" + mapReq.get("DeviceName");
			if (("@@@@" + sUDIDs).contains("@@@@" + mapReq.get("UDID") + "####")) {
				lstReply.add("Success=Y");
			} else if (!sUDIDs.isEmpty() && sUDIDs.split("@@@@").length >= 5) {
				lstReply.add("Success=N");
				lstReply.add("ErrorCode=249");
			} else {
				mapUser.put("UDIDs", sUDIDs.isEmpty() ? sDevice : sUDIDs + "@@@@" + sDevice);
				lstReply.add("Success=Y");
			}
		} else if (sCmd.equals("CheckUDID")) {
			// RegisterDevice takes any reply without an ErrorCode as registered
			lstReply.add("Success=N");
			lstReply.add("ErrorCode=257");
		} else if (sCmd.equals("DeleteDevices") && mapUser != null) {
			List<String> lstDevices = new ArrayList<String>();
			for (String sDevice : mapUser.get("UDIDs").split("@@@@")) {
				if (!sDevice.isEmpty() && !sDevice.startsWith(mapReq.get("UDID") + "####")) {
					lstDevices.add(sDevice);
				}
			}
			mapUser.put("UDIDs", String.join("@@@@", lstDevices));
			lstReply.add("Success=Y");
		} else if (sCmd.equals("GetPurchaseHistory") && mapUser != null) {
			lstReply.add("Success=Y");
			lstReply.add("PurchaseHistory=" + mapUser.getOrDefault("PurchaseHistory", ""));
		} else {
			// MergeSerial, BuyGame (billing stays unpaid), unknown users and commands
			lstReply.add("Success=N");
		}
		send(ex, 200, "text/plain", AIWISecurity.StringEncrypt(m_sKey,
				String.join("\r\n", lstReply)).getBytes(StandardCharsets.US_ASCII));
	}

	private String loginReply(String sUserID) {
		String sReply = "Success=Y\r\nUserid=" + sUserID + "\r\n" + m_guestPermissions;
		for (Map.Entry<String, String> entry : m_users.get(sUserID).entrySet()) {
			sReply += entry.getKey() + "=" + entry.getValue() + "\r\n";
		}
		return sReply;
	}

	private static void send(HttpExchange ex, int iCode, String sType, byte[] aryBody) throws IOException {
		if (sType != null)
			ex.getResponseHeaders().set("Content-Type", sType);
		ex.sendResponseHeaders(iCode, aryBody.length == 0 ? -1 : aryBody.length);
		OutputStream os = ex.getResponseBody();
		os.write(aryBody);
		os.close();
	}
}
