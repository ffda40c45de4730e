/*
 * Stand-in for the Gateway server, the app's REST API, which can't be had here: a small HTTP
 * server on 127.0.0.1 that keeps its users, codes, messages and files in memory. Its items (QR
 * code text to item) and announcements come from gateway-data.json beside this file. Each
 * method is a POST of one JSON object to <base>/<Method>; Code 1001 is success. A GET of
 * /files/<name> answers a stored file's bytes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class GatewayServer implements HttpHandler {

    public static final String BASE_PATH = "/Gateway/Gateway.svc";
    private static final int SUCCESS = 1001;
    private static final int REFUSED = 1002;
    private static final int FAILED = 1003;

    private final HttpServer mServer;
    private final String mRoot;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, JSONObject> mUsers = new HashMap<>();
    private final Map<String, JSONObject> mItems = new HashMap<>();
    private final List<JSONObject> mMessages = new ArrayList<>();
    private final List<JSONObject> mAnnouncements = new ArrayList<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();

    private GatewayServer() throws IOException, JSONException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this);
        mRoot = "http://127.0.0.1:" + mServer.getAddress().getPort();
        loadData();
    }

    /**
     * Starts a server on a free port; point the app at getBaseUrl().
     */
    public static GatewayServer start() throws IOException, JSONException {
        GatewayServer server = new GatewayServer();
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBaseUrl() {
        return mRoot + BASE_PATH;
    }

    /**
     * The code that the phone of that number would get by SMS.
     */
    public synchronized String verificationCode(String mobileNo) {
        return mCodes.get(mobileNo);
    }

    /**
     * The user of that number as the server keeps it (with the DeviceID it registered), or null.
     */
    public synchronized JSONObject user(String mobileNo) {
        return mUsers.get(mobileNo);
    }

    private void loadData() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(readResource("gateway-data.json"), StandardCharsets.UTF_8));
        JSONArray items = data.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put("TotalScanned", 0);
            mItems.put((String) item.remove("QRCode"), item);
        }
        JSONArray announcements = data.getJSONArray("Announcements");
        for (int i = 0; i < announcements.length(); i++) {
            JSONObject announcement = announcements.getJSONObject(i);
            String image = (String) announcement.remove("Image");
            String extension = "";
            String url = "";
            if (image != null) {
                extension = image.substring(image.lastIndexOf('.'));
                url = storeFile(readResource(image), extension);
            }
            announcement.put("FileExtension", extension);
            announcement.put("Url", url);
            mAnnouncements.add(announcement);
        }
    }

    private static byte[] readResource(String name) throws IOException {
        InputStream in = GatewayServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Missing " + name);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private String storeFile(byte[] bytes, String extension) {
        String name = UUID.randomUUID() + extension;
        mFiles.put(name, bytes);
        return mRoot + "/files/" + name;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
                synchronized (this) {
                    body = mFiles.get(path.substring("/files/".length()));
                }
                type = "application/octet-stream";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else if ("POST".equals(exchange.getRequestMethod()) && path.startsWith(BASE_PATH + "/")) {
                JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                JSONObject response = call(path.substring(BASE_PATH.length() + 1), request);
                if (response == null) {
                    status = 404;
                    response = new JSONObject().put("Message", "No method " + path);
                }
                body = response.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new JSONObject().put("Message", "Not found: " + path).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Answers one method as the HTTP POST does; null for an unknown method.
     */
    public synchronized JSONObject call(String method, JSONObject request) throws JSONException {
        switch (method) {
            case "GetVerificationCode":
                return getVerificationCode(request);
            case "ConsumerSignUp":
                return consumerSignUp(request);
            case "ConsumerUpdateProfile":
                return consumerUpdateProfile(request);
            case "ConsumerQRScanValidation":
                return consumerQRScanValidation(request);
            case "PostMessage":
                return postMessage(request);
            case "RetrieveMessage":
                return retrieveMessage(request);
            case "MarkMessageAsRead":
                return setMessageStatus(request.optString("ID"), 0);
            case "UpdateMessageStatus":
                return setMessageStatus(request.optString("MessageID"), request.optInt("Status"));
            case "GetAnnouncement":
                return getAnnouncement(request);
            default:
                return null;
        }
    }

    private static JSONObject acknowledged(int code, String message) throws JSONException {
        return new JSONObject().put("Acknowledgement", new JSONObject().put("Code", code).put("Message", message));
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("Code", code).put("Message", message);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private JSONObject getVerificationCode(JSONObject request) throws JSONException {
        String mobileNo = request.optString("MobileNo");
        if (mobileNo.isEmpty()) {
            return acknowledged(REFUSED, "MobileNo is required");
        }
        String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        mCodes.put(mobileNo, code);
        return acknowledged(SUCCESS, "Verification code sent").put("Code", code);
    }

    private JSONObject consumerSignUp(JSONObject request) throws JSONException {
        String mobileNo = request.optString("MobileNo");
        if (!mCodes.containsKey(mobileNo)) {
            return acknowledged(REFUSED, "No verification code was requested for " + mobileNo);
        }
        if (!mCodes.get(mobileNo).equals(request.optString("Code"))) {
            return acknowledged(REFUSED, "Wrong verification code for " + mobileNo);
        }
        JSONObject user = mUsers.get(mobileNo);
        if (user == null) {
            user = new JSONObject().put("MobileNo", mobileNo).put("RegistrationDate", now("yyyy-MM-dd")).put("Status", 1);
            mUsers.put(mobileNo, user);
        }
        updateUser(user, request);
        JSONObject response = acknowledged(SUCCESS, "User activated");
        for (String key : new String[]{"MobileNo", "FullName", "DOB", "Gender", "State", "RegistrationDate", "Status"}) {
            response.put(key, user.get(key));
        }
        return response;
    }

    private static void updateUser(JSONObject user, JSONObject request) throws JSONException {
        for (String key : new String[]{"FullName", "DOB", "Gender", "State", "DeviceID"}) {
            user.put(key, request.optString(key));
        }
    }

    private JSONObject consumerUpdateProfile(JSONObject request) throws JSONException {
        JSONObject user = mUsers.get(request.optString("MobileNo"));
        if (user == null) {
            return result(REFUSED, "Unknown mobile number " + request.optString("MobileNo"));
        }
        updateUser(user, request);
        user.put("Latitude", request.optString("Latitude")).put("Longitude", request.optString("Longitude"));
        return result(SUCCESS, "Profile updated");
    }

    private JSONObject consumerQRScanValidation(JSONObject request) throws JSONException {
        if (!request.has("Latitude")) {
            return acknowledged(FAILED, "Procedure or function 'ConsumerQRScanValidation' expects parameter '@Latitude', which was not supplied.");
        }
        JSONObject item = mItems.get(request.optString("QRCode"));
        if (item == null) {
            return acknowledged(REFUSED, "This QR code is not recognised");
        }
        item.put("TotalScanned", item.getInt("TotalScanned") + 1);
        JSONObject response = acknowledged(SUCCESS, "Genuine product");
        for (String key : new String[]{"QRCodeID", "FlavourTypeName", "PackagingTypeName", "CanOverwrite", "NoExpiry", "TotalScanned", "ValidDay"}) {
            response.put(key, item.get(key));
        }
        return response.put("IsMsgAttached", messagesFor(item.getString("QRCodeID")).isEmpty() ? 0 : 1);
    }

    private JSONObject itemById(String qrCodeID) {
        for (JSONObject item : mItems.values()) {
            if (item.optString("QRCodeID").equals(qrCodeID)) {
                return item;
            }
        }
        return null;
    }

    private List<JSONObject> messagesFor(String qrCodeID) {
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject message : mMessages) {
            if (message.optString("QRCodeID").equals(qrCodeID) && message.optInt("Status") != 2) {
                messages.add(message);
            }
        }
        return messages;
    }

    private JSONObject postMessage(JSONObject request) throws JSONException {
        JSONObject item = itemById(request.optString("QRCodeID"));
        if (item == null) {
            return result(REFUSED, "Unknown QRCodeID " + request.optString("QRCodeID"));
        }
        String extension = "";
        String url = "";
        JSONObject file = request.optJSONObject("File");
        if (file != null) {
            JSONArray data = file.getJSONArray("Data");
            byte[] bytes = new byte[data.length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) data.getInt(i);
            }
            extension = file.optString("Extension");
            url = storeFile(bytes, extension);
        }
        JSONObject message = new JSONObject()
                .put("ID", UUID.randomUUID().toString())
                .put("Message", request.optString("Message"))
                .put("Subject", "")
                .put("Type", "")
                .put("TypeDesc", "")
                .put("FileExtension", extension)
                .put("CanOverwrite", item.getInt("CanOverwrite"))
                .put("FileUrl", url)
                .put("Latitude", request.optString("Latitude"))
                .put("Longitude", request.optString("Longitude"))
                .put("PostedDate", now("yyyy-MM-dd HH:mm"))
                .put("QRCodeID", item.getString("QRCodeID"))
                .put("Receiver", request.optString("Receiver"))
                .put("Sender", request.optString("Sender"))
                .put("Status", 1);
        mMessages.add(message);
        return result(SUCCESS, "Message posted");
    }

    private JSONObject retrieveMessage(JSONObject request) throws JSONException {
        String mobileNo = request.optString("MobileNo");
        String qrCode = request.optString("QRCode");
        JSONArray messages = new JSONArray();
        for (JSONObject message : mMessages) {
            boolean party = mobileNo.equals(message.optString("Sender")) || mobileNo.equals(message.optString("Receiver"));
            if (party && (qrCode.isEmpty() || qrCode.equals(message.optString("QRCodeID")))) {
                messages.put(message);
            }
        }
        return acknowledged(SUCCESS, messages.length() + " messages").put("Messages", messages);
    }

    private JSONObject setMessageStatus(String id, int status) throws JSONException {
        for (JSONObject message : mMessages) {
            if (message.optString("ID").equals(id)) {
                message.put("Status", status);
                return result(SUCCESS, "Message updated");
            }
        }
        return result(REFUSED, "Unknown message " + id);
    }

    private JSONObject getAnnouncement(JSONObject request) throws JSONException {
        String type = String.valueOf(request.optInt("Type", -1));
        JSONArray data = new JSONArray();
        for (JSONObject announcement : mAnnouncements) {
            if (type.equals("-1") || type.equals(announcement.optString("Type"))) {
                data.put(announcement);
            }
        }
        return acknowledged(SUCCESS, data.length() + " announcements").put("Data", data);
    }
}
