package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the event's remote Digivents server, which cannot be had here. It serves, from a data folder, only
 * the calls the app makes: the XML exports (Export.ashx), the event's files, sign-in (Auth.ashx), the user look-up
 * (ExportJson.ashx), the business-card exchange (Leads/Handle.ashx) and the ratings (api/setRatings.ashx).
 * What it receives is kept in the public lists below, so tests can read it; each request handled prints one line.
 *
 * Data folder: &lt;data&gt;/&lt;IdEvento&gt;/&lt;Tipo&gt;.xml (exports; Utenti.xml also holds Username and Password)
 * and &lt;data&gt;/files/ (documents and images).
 */
public class DigiventsServer
{
    /** Ratings received, one object per Valutazione (IdEvento, IdUtente, IdAppuntamento, Voto). */
    public final List<JsonObject> ratings = Collections.synchronizedList(new ArrayList<>());
    /** Business-card exchanges recorded (Id, IdEvento, IdUtente, IdUtenteLetto). */
    public final List<JsonObject> contacts = Collections.synchronizedList(new ArrayList<>());

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** AUTH cookie token -> id of the user who signed in. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final AtomicLong lastContactId = new AtomicLong();

    private DigiventsServer(File dataDir, int port) throws IOException
    {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /**
     * Starts a server on the given port (0 = any free port).
     */
    public static DigiventsServer start(File dataDir, int port) throws IOException
    {
        DigiventsServer s = new DigiventsServer(dataDir, port);
        s.server.start();
        return s;
    }

    public String url()
    {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Usage: DigiventsServer dataDir port
     */
    public static void main(String[] args) throws IOException
    {
        DigiventsServer s = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("DigiventsServer on " + s.url() + " serving " + args[0]);
    }

    private void handle(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        int status;
        try
        {
            if (path.equals("/Export.ashx"))
                status = export(ex, query);
            else if (path.equals("/Auth.ashx"))
                status = auth(ex, query);
            else if (path.equals("/ExportJson.ashx"))
                status = exportJson(ex, query);
            else if (path.equals("/Leads/Handle.ashx") && "Add".equals(query.get("m")))
                status = addContact(ex);
            else if (path.equals("/api/setRatings.ashx"))
                status = setRatings(ex);
            else if (ex.getRequestMethod().equals("GET"))
                status = file(ex, path);
            else
                status = send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("DigiventsServer: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
    }

    // <editor-fold desc="Handlers">

    private int export(HttpExchange ex, Map<String, String> query) throws IOException
    {
        File f = exportFile(query.get("IdEvento"), query.get("Tipo"));
        if (f == null || !f.isFile())
            return send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        return send(ex, 200, "text/xml; charset=utf-8", Files.readAllBytes(f.toPath()));
    }

    private int file(HttpExchange ex, String path) throws IOException
    {
        File files = new File(dataDir, "files").getCanonicalFile();
        File f = new File(dataDir, path).getCanonicalFile();
        if (path.contains("..") || !f.getPath().startsWith(files.getPath() + File.separator) || !f.isFile())
            return send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        return send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private int auth(HttpExchange ex, Map<String, String> query) throws Exception
    {
        for (Map<String, String> u : users(query.get("IDEvento")))
        {
            if (u.get("Username").equals(query.get("user")) && u.get("Password").equals(query.get("password")))
            {
                String token = UUID.randomUUID().toString();
                tokens.put(token, Long.parseLong(u.get("Id")));
                ex.getResponseHeaders().add("Set-Cookie", "AUTH=" + token);

                JsonObject user = new JsonObject();
                for (Map.Entry<String, String> e : u.entrySet())
                {
                    if (!e.getKey().equals("Username") && !e.getKey().equals("Password"))
                        put(user, e.getKey(), e.getValue());
                }
                return success(ex, user);
            }
        }
        return error(ex, "Nome utente o password non validi");
    }

    private int exportJson(HttpExchange ex, Map<String, String> query) throws Exception
    {
        JsonObject body = readBody(ex).getAsJsonObject();
        if (!"EvtUserMinimal".equals(body.get("Tabella").getAsString()))
            return error(ex, "Tabella non supportata");

        JsonObject filtro = body.getAsJsonObject("Filtro");
        JsonArray righe = new JsonArray();
        for (Map<String, String> u : users(query.get("IdEvento")))
        {
            boolean match = true;
            for (Map.Entry<String, JsonElement> f : filtro.entrySet())
            {
                if (!f.getValue().getAsString().equals(u.get(f.getKey())))
                    match = false;
            }
            if (match)
                righe.add(minimal(u));
        }

        JsonObject result = new JsonObject();
        result.add("Righe", righe);
        return success(ex, result);
    }

    private int addContact(HttpExchange ex) throws Exception
    {
        JsonObject body = readBody(ex).getAsJsonObject();
        if (authUser(ex.getRequestHeaders().getFirst("Cookie")) == null)
            return error(ex, "Utente non autenticato");

        long idEvento = body.get("ID_E").getAsLong();
        String qr = body.get("QR").getAsString();
        Map<String, String> letto = null;
        for (Map<String, String> u : users(String.valueOf(idEvento)))
        {
            if (qr.startsWith("GOAPP_CHECKIN") ? u.get("Id").equals(qr.split("_")[4]) : qr.equals(u.get("QrCode")))
                letto = u;
        }
        if (letto == null)
            return error(ex, "Codice QR non riconosciuto");

        JsonObject scambio = new JsonObject();
        scambio.addProperty("Id", lastContactId.incrementAndGet());
        scambio.addProperty("IdEvento", idEvento);
        scambio.addProperty("IdUtente", body.get("ID_UR").getAsLong());
        scambio.addProperty("IdUtenteLetto", Long.parseLong(letto.get("Id")));
        contacts.add(scambio);

        JsonObject result = new JsonObject();
        result.add("Scambio", scambio);
        result.add("UtenteLetto", minimal(letto));
        return success(ex, result);
    }

    private int setRatings(HttpExchange ex) throws IOException
    {
        for (JsonElement e : readBody(ex).getAsJsonArray())
            ratings.add(e.getAsJsonObject());

        JsonObject r = new JsonObject();
        r.addProperty("Success", true);
        return sendJson(ex, r);
    }

    // </editor-fold>

    /**
     * The export file of an event, or null for ids or types that are not plain names.
     */
    private File exportFile(String idEvento, String tipo)
    {
        if (idEvento == null || tipo == null || !idEvento.matches("\\w+") || !tipo.matches("\\w+"))
            return null;
        return new File(new File(dataDir, idEvento), tipo + ".xml");
    }

    /**
     * The rows of the event's Utenti.xml, each a map of element name to text; none when it has no such file.
     */
    private List<Map<String, String>> users(String idEvento) throws Exception
    {
        List<Map<String, String>> rows = new ArrayList<>();
        File f = exportFile(idEvento, "Utenti");
        if (f == null || !f.isFile())
            return rows;

        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
                continue;
            Map<String, String> row = new LinkedHashMap<>();
            NodeList fields = nodes.item(i).getChildNodes();
            for (int j = 0; j < fields.getLength(); j++)
            {
                if (fields.item(j).getNodeType() == Node.ELEMENT_NODE)
                    row.put(((Element) fields.item(j)).getTagName(), fields.item(j).getTextContent());
            }
            rows.add(row);
        }
        return rows;
    }

    private Long authUser(String cookie)
    {
        if (cookie == null)
            return null;
        for (String c : cookie.split(";"))
        {
            c = c.trim();
            if (c.startsWith("AUTH="))
                return tokens.get(c.substring(5));
        }
        return null;
    }

    private static JsonObject minimal(Map<String, String> u)
    {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"Id", "Nome", "Cognome", "Azienda", "QrCode"})
            put(o, k, u.get(k));
        return o;
    }

    /**
     * Ids ("Id", "IdXxx") go out as integers, the rest as strings.
     */
    private static void put(JsonObject o, String key, String value)
    {
        if (key.startsWith("Id") && value != null && value.matches("-?\\d+"))
            o.addProperty(key, Long.parseLong(value));
        else
            o.addProperty(key, value);
    }

    private static Map<String, String> parseQuery(String rawQuery)
    {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null)
            return map;
        for (String p : rawQuery.split("&"))
        {
            int i = p.indexOf('=');
            if (i > 0)
                map.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JsonElement readBody(HttpExchange ex) throws IOException
    {
        try (InputStream in = ex.getRequestBody())
        {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String contentType(String name)
    {
        String n = name.toLowerCase();
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static int success(HttpExchange ex, JsonElement result) throws IOException
    {
        JsonObject r = new JsonObject();
        r.add("Result", result);
        r.addProperty("Success", true);
        return sendJson(ex, r);
    }

    private static int error(HttpExchange ex, String error) throws IOException
    {
        JsonObject r = new JsonObject();
        r.addProperty("Success", false);
        r.addProperty("Error", error);
        return sendJson(ex, r);
    }

    private static int sendJson(HttpExchange ex, JsonObject json) throws IOException
    {
        return send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
        return status;
    }
}
