/*
 * Stand-in for the bank's /corporbank/ service, which can't be had here: a small HTTP server on
 * 127.0.0.1, on a free port, answering the kit's page endpoints from the posted fields with JSON
 * holding flag ("1" or "0") and remark. nonpartyVerify_sdk_T makes and keeps a random SMS code
 * for the mobile; _V, _S, _C and _R check that code and the account's (custAccId) stored payment
 * password; _S, _R and a good _C store newPassword.
 */
package com.pingan.bank.corporbank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankService {

    private static final Pattern ENDPOINT = Pattern.compile("/corporbank/nonpartyVerify_sdk_([TVSCR])\\.do");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

    public BankService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/corporbank/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Matcher m = ENDPOINT.matcher(exchange.getRequestURI().getPath());
                boolean known = m.matches();
                byte[] reply = known ? answer(m.group(1), readForm(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8) : new byte[0];
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(known ? 200 : 404, known ? reply.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
    }

    /** Scheme, host and port to point the kit's requests at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last SMS code sent to this mobile, as the phone would show it. */
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The account's stored payment password (as the kit sent it), or null. */
    public String password(String custAccId) {
        return passwords.get(custAccId);
    }

    public void setPassword(String custAccId, String password) {
        passwords.put(custAccId, password);
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String endpoint, Map<String, String> form) {
        String mobile = form.get("mobile");
        String account = form.get("custAccId");
        if ("T".equals(endpoint)) {
            codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            return reply("1", "短信已发送");
        }
        String code = codes.get(mobile);
        if (code == null || !code.equals(form.get("checkCode"))) {
            return reply("0", "动态密码错误");
        }
        String stored = passwords.get(account);
        if ("V".equals(endpoint)) {
            if (stored == null) {
                return reply("0", "未设置支付密码");
            }
            return stored.equals(form.get("newPassword")) ? reply("1", "验证成功") : reply("0", "支付密码错误");
        }
        if ("C".equals(endpoint) && (stored == null || !stored.equals(form.get("oldPassword")))) {
            return reply("0", "支付密码错误");
        }
        passwords.put(account, form.get("newPassword"));
        return reply("1", "设置成功");
    }

    private static String reply(String flag, String remark) {
        return "{\"flag\":\"" + flag + "\",\"remark\":\"" + remark + "\"}";
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(bos.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
