// Stand-in for the web that the app reaches, on this machine: the article site (news.example), the
// translation service (translate.googleapis.com) and the update server (updates.example), over
// HTTPS on 127.0.0.1:443. Files are served from the folder named by the request's host under the
// given root; translations are made word by word from WORDS. The build makes the certificate and
// the hosts file that point the code's host names here (pom.xml).
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebStandIn {
    /** word, part of speech, its translations */
    private static final String[] WORDS = {
        "a article 一個", "after preposition 之後,以後", "and conjunction 和,與", "are verb 是", "back adverb 回來,回",
        "be verb 是,成為", "bee noun 蜜蜂", "bees noun 蜜蜂", "body noun 身體,主體", "by preposition 以,藉由",
        "can verb 可以,能", "city noun 城市,都市", "coast noun 海岸,沿海", "cut verb 減少,切", "dinner noun 晚餐,晚飯",
        "food noun 食物,食品", "gardens noun 花園", "give verb 給,提供", "helps verb 幫助", "hour noun 小時,鐘頭",
        "in preposition 在,在…裡", "it pronoun 它", "learn verb 學習,學會,得知", "line noun 線,路線", "live verb 居住,生活",
        "long adjective 長的", "minutes noun 分鐘", "new adjective 新的,新", "next adjective 下一個,下", "on preposition 在…上",
        "opens verb 開通,打開", "place noun 地方,地點", "roofs noun 屋頂", "say verb 說", "scientists noun 科學家",
        "short adjective 短的,短暫", "sugar noun 糖", "ten number 十", "the article 這", "them pronoun 他們",
        "to preposition 到,往", "train noun 火車,列車", "trip noun 旅程,行程", "use verb 使用,利用", "walk noun 散步,步行",
        "will verb 將,會", "word noun 字,詞,單字", "year noun 年",
    };
    private static final Map<String, String[]> DICTIONARY = new HashMap<>();
    static {
        for (String w : WORDS) DICTIONARY.put(w.split(" ")[0], w.split(" "));
    }

    public static HttpsServer start(String root) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                serve(exchange, root);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, String root) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (host.equals("translate.googleapis.com") && path.equals("/translate_a/single")) {
            body = translate(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(new File(root, host), path);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            body = Files.readAllBytes(file.toPath());
            if (path.endsWith(".mp3")) exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        }
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    /** Answers both request forms: dt=t gives the sentences translated, dt=bd adds a word's dictionary entry. */
    static String translate(String query) {
        String text = "";
        List<String> dt = new ArrayList<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            if (kv[0].equals("q")) text = value;
            if (kv[0].equals("dt")) dt.add(value);
        }
        StringBuilder out = new StringBuilder("[[");
        // Sentences break only after ., ! or ? followed by a space, and each word becomes its
        // first listed translation or stays as it is, with no reordering; the real service
        // translates whole sentences.
        String[] sentences = text.trim().split("(?<=[.!?] )");
        for (int i = 0; i < sentences.length; i++) {
            Matcher words = Pattern.compile("[A-Za-z']+").matcher(sentences[i]);
            String translated = words.replaceAll(w -> {
                String[] entry = DICTIONARY.get(w.group().toLowerCase());
                return Matcher.quoteReplacement(entry == null ? w.group() : entry[2].split(",")[0]);
            });
            out.append(i > 0 ? "," : "").append('[').append(quote(translated)).append(',').append(quote(sentences[i])).append(",null,null,1]");
        }
        out.append("],");
        String[] entry = DICTIONARY.get(text.trim().toLowerCase());
        // An entry is given only when the whole text is one known word, with one part of speech
        // and its terms, without the reverse translations that the real service's dt=bd entries
        // carry for each term.
        if (dt.contains("bd") && entry != null) {
            out.append("[[").append(quote(entry[1])).append(",[");
            String[] terms = entry[2].split(",");
            for (int i = 0; i < terms.length; i++) out.append(i > 0 ? "," : "").append(quote(terms[i]));
            out.append("]]]");
        } else {
            out.append("null");
        }
        // The source language is always "en" here, whatever the text; the real service reports the
        // language it detects when asked to detect it.
        return out.append(",\"en\"]").toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
