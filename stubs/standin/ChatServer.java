/*
 * Serves XMPP on the loopback address. A daemon accept thread starts a daemon thread per
 * connection, and each Session reads one top-level element at a time with next and answers it in
 * handle. Sessions share the concurrent maps accounts, rosters and online. A session enters
 * online, keyed by bare JID, only after authenticating, and leaves when its stream ends. stop
 * closes the listening socket and every online socket, which ends the threads through their
 * IOExceptions.
 */
package standin;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the chat and licence server im-server.example: XMPP over a plain socket, with
 * no TLS or SASL. It logs in by jabber:iq:auth, registers accounts in band, keeps rosters,
 * passes messages and presences between its connected users, and answers the licence query
 * (Start_Day_Plugin:iq:clientserver) always with a refusal: last_20 = -1, serial not found.
 */
public class ChatServer {
    public static final String DOMAIN = "im-server.example";
    /** Password by user name; XMPP user names are not case-sensitive. */
    public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    final Map<String, Map<String, String>> rosters = new ConcurrentHashMap<String, Map<String, String>>();
    final Map<String, Session> online = new ConcurrentHashMap<String, Session>();
    private final ServerSocket server;

    public ChatServer(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Session session = new Session(server.accept());
                    Thread t = new Thread(session::run, "chat session");
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "chat server");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        server.close();
        for (Session s : online.values()) {
            s.socket.close();
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static Element child(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? null : c.getTextContent();
    }

    class Session {
        final Socket socket;
        final Reader in;
        final Writer out;
        String user;
        String jid;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String xml) throws IOException {
            out.write(xml);
            out.flush();
        }

        /** The next top-level element of the stream as text; "" for the stream header, null at its end. */
        String next() throws IOException {
            StringBuilder stanza = new StringBuilder();
            int depth = 0;
            int c;
            while ((c = in.read()) >= 0) {
                if (c != '<') {
                    if (depth > 0) {
                        stanza.append((char) c);
                    }
                    continue;
                }
                StringBuilder tag = new StringBuilder("<");
                char quote = 0;
                while ((c = in.read()) >= 0 && (c != '>' || quote != 0)) {
                    if (c == '"' || c == '\'') {
                        quote = quote == c ? 0 : quote == 0 ? (char) c : quote;
                    }
                    tag.append((char) c);
                }
                String t = tag.append('>').toString();
                if (t.startsWith("<?")) {
                    continue;
                } else if (t.startsWith("<stream:stream")) {
                    return "";
                } else if (t.startsWith("</stream:stream")) {
                    return null;
                }
                stanza.append(t);
                depth += t.startsWith("</") ? -1 : t.endsWith("/>") ? 0 : 1;
                if (depth == 0) {
                    return stanza.toString();
                }
            }
            return null;
        }

        void run() {
            try {
                String stanza;
                while ((stanza = next()) != null) {
                    if (stanza.isEmpty()) {
                        send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                                + " id='" + Integer.toHexString(hashCode()) + "' from='" + DOMAIN + "' version='1.0'>"
                                + "<stream:features><auth xmlns='http://jabber.org/features/iq-auth'/>"
                                + "<register xmlns='http://jabber.org/features/iq-register'/></stream:features>");
                    } else {
                        handle(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                .parse(new ByteArrayInputStream(stanza.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
                    }
                }
                send("</stream:stream>");
            } catch (Exception e) {
                // the client went away
            } finally {
                if (user != null) {
                    online.remove(user, this);
                }
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closed already
                }
            }
        }

        void handle(Element stanza) throws Exception {
            String to = stanza.getAttribute("to");
            if (!stanza.getNodeName().equals("iq")) {
                // Messages and presences reach a user only when their to names an online bare JID;
                // anything else is dropped. So, unlike a real XMPP server, presence without a to
                // is not sent to contacts.
                Session target = to.isEmpty() ? null : online.get(to.split("/")[0].toLowerCase());
                if (target != null && jid != null) {
                    stanza.setAttribute("from", jid);
                    target.send(xml(stanza));
                }
                return;
            }
            String id = esc(stanza.getAttribute("id"));
            String type = stanza.getAttribute("type");
            Element query = child(stanza, "query");
            String ns = query == null ? "" : query.getAttribute("xmlns");
            if (type.equals("result") || type.equals("error")) {
                return;
            }
            String result = "<iq type='result' id='" + id + "'";
            if (ns.equals("jabber:iq:auth")) {
                if (type.equals("get")) {
                    send(result + "><query xmlns='jabber:iq:auth'><username/><password/><resource/></query></iq>");
                } else if (query != null && text(query, "password") != null
                        && text(query, "password").equals(accounts.get(text(query, "username").toLowerCase()))) {
                    user = text(query, "username").toLowerCase() + "@" + DOMAIN;
                    jid = user + "/" + text(query, "resource");
                    // Keyed by bare JID, so a second login of the same user replaces the first
                    // session for routing, whereas a real server keeps each resource reachable.
                    online.put(user, this);
                    send(result + "/>");
                } else {
                    send(error(id, "401", "auth", "not-authorized"));
                }
            } else if (ns.equals("jabber:iq:register")) {
                if (type.equals("get")) {
                    send(result + "><query xmlns='jabber:iq:register'><username/><password/></query></iq>");
                } else if (accounts.putIfAbsent(text(query, "username").toLowerCase(), text(query, "password")) == null) {
                    send(result + "/>");
                } else {
                    send(error(id, "409", "cancel", "conflict"));
                }
            } else if (ns.equals("jabber:iq:roster") && user != null) {
                Map<String, String> roster = rosters.computeIfAbsent(user, u -> new ConcurrentHashMap<String, String>());
                if (type.equals("get")) {
                    StringBuilder items = new StringBuilder();
                    for (Map.Entry<String, String> e : roster.entrySet()) {
                        // Every item is reported with subscription none and no subscription state
                        // is kept, unlike a real server.
                        items.append(item(e.getKey(), e.getValue(), "none"));
                    }
                    send(result + "><query xmlns='jabber:iq:roster'>" + items + "</query></iq>");
                } else {
                    Element item = child(query, "item");
                    String contact = item.getAttribute("jid");
                    boolean remove = item.getAttribute("subscription").equals("remove");
                    if (remove) {
                        roster.remove(contact);
                    } else {
                        roster.put(contact, item.getAttribute("name"));
                    }
                    send("<iq type='set' id='push" + id + "'><query xmlns='jabber:iq:roster'>"
                            + item(contact, item.getAttribute("name"), remove ? "remove" : "none") + "</query></iq>");
                    send(result + "/>");
                }
            } else if (ns.equals("Start_Day_Plugin:iq:clientserver")) {
                send(result + "><query xmlns='Start_Day_Plugin:iq:clientserver'>"
                        + "<property><name>p1</name><value>Gest_score</value></property>"
                        + "<property><name>last_20</name><value>-1</value></property></query></iq>");
            } else {
                send(error(id, "503", "cancel", "service-unavailable"));
            }
        }
    }

    static String item(String jid, String name, String subscription) {
        return "<item jid='" + esc(jid) + "' name='" + esc(name) + "' subscription='" + subscription + "'/>";
    }

    static String error(String id, String code, String type, String condition) {
        return "<iq type='error' id='" + id + "'><error code='" + code + "' type='" + type + "'><" + condition
                + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>";
    }

    static String xml(Element e) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(e), new StreamResult(w));
        return w.toString();
    }
}
