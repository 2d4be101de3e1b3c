/*
 * Runs an XMPP client as an Android service. onCreate builds the connection and fills a 10-by-9
 * score table. onStartCommand connects and logs in on a background thread, registers the account
 * if the first login fails, and always opens start_day afterwards. Bound clients reach the service
 * through IMServiceBinder and use the IIMService methods. Packet listeners added in connect()
 * answer subscription requests and set rec_count and the recive flag from query replies, which
 * clients poll and reset through recivefinish, getcountrecord and setstartrecive. The invalid_pass
 * flag reports a failed login and is also saved to shared preferences.
 */
package com.dorridex.way.LanguageWay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.provider.ProviderManager;

public class IMService extends Service implements IIMService {

	public static final String LOGIN = "login";

	public static final String PASSWORD = "password";

	public static final String SERVER_HOST = "serverHost";

	private static final String TAG = "IMService";

	/**
	 * onCreate overwrites this value, and login passes it as the resource part of the session.
	 */
	public static String RESOURCE = "resource";

	private IMServiceBinder binder;

	private ChatMessageListener chatListener = new ChatMessageListener();

	private XMPPConnection connection;

	private String serverHost;
	
	/**
	 * It is volatile because the login thread writes it while other threads read it through
	 * getinvalidpass.
	 */
	private volatile boolean invalid_pass=false;
	
	/**
	 * QueryPacketListener sets this to true on the listener thread, and setstartrecive clears it,
	 * so callers can poll for a reply.
	 */
	private volatile boolean recive=false;
	
	/**
	 * Starts at 1 and keeps the last count parsed from a score reply until another reply replaces
	 * it.
	 */
	int rec_count=1;

	/**
	 * onCreate fills all 10 rows and 9 columns, and get_score_list returns this same array object.
	 */
	String [][] score_list = new String [10][9];
	

	@Override
	public void onCreate() {
		super.onCreate();
		
		RESOURCE="Eghra_1";
		serverHost="im-server.example";
			
		// Create a connection
		ConnectionConfiguration connConfig = new ConnectionConfiguration(
				serverHost);

		// Login uses the non-SASL method, and security mode enabled lets TLS be used when the
		// server offers it.
		connConfig.setSASLAuthenticationEnabled(false);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);

		// The connection is only built here; connect() opens it later.
		connection = new XMPPConnection(connConfig);
		
			for(int i=0; i<10;i++)
				for(int j=0;j<9;j++){
					// For example, i=0, j=0 gives "A_1_1" and i=9, j=8 gives "A_10_9".
					score_list[i][j]="A_"+String.valueOf(i+1)+"_"+String.valueOf(j+1);
				}

		if (chatListener == null) {
			chatListener = new ChatMessageListener();
		}

		// The binder holds this service so that onBind can hand it to clients.
		binder = new IMServiceBinder(this);

		Log.d(getClass().getName(), "onCreate");

	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {		
		Log.d(getClass().getName(), "onStart");
		// Cleared on each start so that an earlier failure does not carry over into this attempt.
		invalid_pass=false;
		// Connecting and logging in do network work, which Android does not allow on the main
		// thread, so they run on their own thread.
		Thread t=new Thread(){  
			Intent i; 
			public void run(){
				try {
					// Connect to the server
					if (!connection.isConnected()) {

						
						// If the connection is already open, this whole block is skipped and only
						// the finally step runs.
						connect();
						
						// Authenticate on the server; if that fails, try to create the account and log in again
						try {
							login("ACCOUNT_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
						} catch (XMPPException e) {
							
							// Only an exception whose full text equals "not-authorized(401)"
							// counts as a rejected password; any other failure gives false.
							boolean txt_invlaid= e.toString().equalsIgnoreCase("not-authorized(401)");
							System.err.println(e.toString());
							// Register the account 
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("name", "ACCOUNT_PLACEHOLDER");
							params.put("apptype", "Eghra_1");
							params.put("email", "er");
							params.put("s_Nickname", "ACCOUNT_PLACEHOLDER");
							params.put("sPassword", "PASSWORD_PLACEHOLDER");
														 																						
							// When registration succeeds, the login is retried, and a failed retry
							// marks the password invalid. When registration fails, only a rejected
							// password sets the flag; otherwise the connection is closed.
							if (checkAndRegister(params)) {
								// Now login again
								try {
									login("ACCOUNT_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
								} catch (XMPPException innerException) {
									invalid_pass=true;
								}
							} else {
								if(txt_invlaid)
								{invalid_pass=true;
								}
								else
								connection.disconnect();								
							}
						}
					}
				} catch (XMPPException e) {
					// Failures thrown by connect() end here, and the finally block still runs.
					Log.d(TAG, "Unable to connect ", e);
				}
				finally
		        {
					// start_day opens on every outcome and carries the start intent's extras.
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
					// context.
					Intent openIntent = new Intent(getBaseContext(), start_day.class);
					openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					openIntent.putExtras(intent.getExtras());					
					getApplication().startActivity(openIntent);
					// The failure is stored as "inv_us" in the "some_data_eghra" preferences so
					// the screens can read it, and then the connection is closed.
					if(invalid_pass== true)
					{
							SharedPreferences settings;
							settings = getSharedPreferences("some_data_eghra",
								       Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit(); 
							editor.putBoolean("inv_us",true);
							editor.commit();
							connection.disconnect();
					}
		        }

			}
		};
		t.start();
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// start intents are pending.
		return Service.START_NOT_STICKY;
	}
	
    @Override
    public void setstartrecive()
    {
    	// Clear this before sending a query, so that recivefinish reports true only after the next
    	// reply arrives.
    	recive=false;
    	
    }
    
    @Override
    public boolean recivefinish()
    {
    	return recive;
    }
    
    @Override
    public int getcountrecord()
    {
    	return rec_count;
    }
    
    
    
    @Override
  	public boolean getinvalidpass()
      {
    	return invalid_pass;
    }
      
	public void onDestroy() {
		Log.d(getClass().getName(), "onDestroy");
		disconnect();
	}

	public IBinder onBind(Intent intent) {
		Log.d(getClass().getName(), "onBind");
		return binder;
	}

	/**
	 * Connect to the XMPP server
	 */
	public void connect() throws XMPPException {

		Log.d(getClass().getName(), "onConnect");
		// The "query" IQ provider in the Start_Day_Plugin namespace is registered once the
		// connection is open, so replies are parsed by QueryProvider into objects the listeners
		// below can match.
		connection.connect();
		QueryProvider qp = new QueryProvider();
	    ProviderManager.getInstance().addIQProvider("query", "Start_Day_Plugin:iq:clientserver", qp);

		// Automatically approve subscriptions
	    connection.addPacketListener(new SubscriptionPacketListener(),new SubscriptionPacketFilter());
	    // Routes UserResults packets to QueryPacketListener.
	    connection.addPacketListener(new QueryPacketListener(),new PacketTypeFilter(UserResults.class));
	  
	}

	/**
	 * Display friend list
	 */
	public void displayFriendList() {
		// Prints each roster entry's JID, name and subscription type to standard output.
		Roster roster = connection.getRoster();
		Collection<RosterEntry> entries = roster.getEntries();
		for (RosterEntry r : entries) {
			System.out.println(r.getUser() + " " + r.getName() + " "
					+ r.getType());
		}
	}

	/**
	 * Login to the server using account and password
	 * 
	 * @param account
	 * @param password
	 * @throws XMPPException
	 */
	public void login(String account, String password) throws XMPPException {
		// Opens the connection on demand, so login can be called before connect.
		if ((connection == null || !connection.isConnected())) {
			connect();
		}
		// Skips the server login when the session is already authenticated as a named user.
		if (connection.isAnonymous() || !connection.isAuthenticated()) {
			connection.login(account, password,RESOURCE);
		}
		// In manual mode, subscription requests are not answered by the roster.
		// SubscriptionPacketListener receives and answers them instead.
		getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		
		 RosterListener rosterListener = new FriendListListener(); 
		 getRoster().addRosterListener(rosterListener);
		
		// Sending available presence announces the user as online after login.
		Presence p = new Presence(Presence.Type.available);
		connection.sendPacket(p);
	}

	/**
	 * Disconnect from server
	 */
	public void disconnect() {
		if (connection != null && connection.isConnected()) {
			// Sends unavailable presence with the status "Offline", priority 1 and mode xa before
			// closing. When not connected, nothing is sent.
			Presence presence = new Presence(Presence.Type.unavailable,
					"Offline", 1, Presence.Mode.xa);
			connection.sendPacket(presence);

			connection.disconnect();
		}
	}

	/**
	 * Send message to user
	 * 
	 * @param message
	 * @param to
	 */
	public void send(String message, String to) {
		// The message is built in any case but is dropped without error when there is no open
		// connection.
		Message msg = new Message(to, Message.Type.chat);
		msg.setBody(message);
		if (connection != null && connection.isConnected()) {
			connection.sendPacket(msg);
		}
	}

	/**
	 * Send a message to the chat object
	 * 
	 * @param chat
	 * @param message
	 */
	public void send(Chat chat, String message) throws XMPPException {
		chat.sendMessage(message);
	}

	
	public boolean checkAndRegister(HashMap<String, String> properties) {
		AccountManager am = this.connection.getAccountManager();		
		try {
			// Creates the fixed account, with the map as extra attributes, and turns any
			// XMPPException into false.
			am.createAccount("ACCOUNT_PLACEHOLDER", "PASSWORD_PLACEHOLDER", properties);
			return true;
		} catch (XMPPException e) {
			Log.e("XMPP", "cannot register. " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Register a new user on the server, for JiVE implementation
	 * 
	 * @param properties
	 * @throws Exception 
	 */
	public void register(HashMap<String, String> attributes,
			HashMap<String, String> properties) throws Exception {
		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo(connection.getServiceName());
		// Set all required values; those the caller gives are kept
		HashMap<String, String> given = new HashMap<String, String>(attributes);
		attributes.put("name", "atestname");
		attributes.put("username", "atest");
		attributes.put("password", "a1234");
		attributes.put("email", "test@192.168.1.2");
		// These four properties are set before the loop below, so a caller property with the same
		// key replaces them.
		reg.setProperty("apptype","asher");
		reg.setProperty("country", "aIran");
		reg.setProperty("city", "atehran");
		reg.setProperty("postalcode","000002");
		attributes.putAll(given);
		reg.setAttributes(attributes);
		// Set all custom properties
		for (Iterator<String> iter = properties.keySet().iterator(); iter
				.hasNext();) {
			String key = iter.next();
			reg.setProperty(key, properties.get(key));

		}
		// The collector matches only IQ packets carrying this request's packet id. It waits up to
		// the reply timeout, ignores the result and is cancelled to release it.
		PacketFilter filter = new AndFilter(new PacketIDFilter(
				reg.getPacketID()), new PacketTypeFilter(IQ.class));

		PacketCollector collector = connection.createPacketCollector(filter);

		connection.sendPacket(reg);
		collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
	}
	
	/**
	 * Query for some information from the server, for JiVE implementation
	 * 
	 * @param params
	 */
	public void query(QueryTypes type, HashMap<String, String> params) throws Exception {
		UserResults query = new UserResults();
		query.setType(IQ.Type.GET);
		query.setTo(connection.getServiceName());
		// The type is sent as the enum constant's name. The reply arrives later through
		// QueryPacketListener, not as this method's result.
		query.setQueryType(type.name());

		for (Iterator<String> iter = params.keySet().iterator(); iter
				.hasNext();) {
			String key = iter.next();
			query.setProperty(key, params.get(key));		
		}
		connection.sendPacket(query);
	}

	
	/**
	 * Return the connection to the jabber server
	 */
	public XMPPConnection getConnection() {
		return connection;
	}

	// *** ROSTER RELATED STUFF ***

	/**
	 * Return the Roster (= all contacts)
	 */
	public Roster getRoster() {
		Roster roster = null;
		// Returns null when there is no open connection.
		if (connection != null && connection.isConnected()) {
			roster = connection.getRoster();
		}		
		return roster;
	}

	/**
	 * Add a new friend to the roster
	 */
	public boolean addFriend(String name, String[] groups) {
		try {
			// Builds the JID by appending the server domain to the name, and uses the bare name as
			// the display name.
			getRoster().createEntry(name + "@im-server.example", name, groups);
			return true;			
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Remove a friend from the roster
	 */
	public boolean removeFriend(String name) {
		try {
			RosterEntry ent = getRoster().getEntry(name);
			getRoster().removeEntry(ent);
			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		}
	}

	// *** CHAT RELATED STUFF ***

	/**
	 * Create new chat object based on JID
	 */
	public Chat createNewChat(String jid) {
		// Reuses a chat that already has the thread id jid. Otherwise it creates one that uses jid
		// as both participant and thread id and is attached to the shared chatListener.
		Chat chat = connection.getChatManager().getThreadChat(jid);
		if (chat == null) {
			chat = connection.getChatManager().createChat(jid, jid, chatListener);
		}
		return chat;
	}

	/**
	 * Remove listener from chat
	 */
	public void closeChat(Chat chat, ChatMessageListener listener) {
		chat.removeMessageListener(listener);		
	}
	
	public String[][] get_score_list(){
		return score_list;
	}
	
	
	/**
	 * Accepts every packet, so the listener below sees all traffic and sorts it by type itself.
	 */
	private class SubscriptionPacketFilter implements PacketFilter {
		public boolean accept(Packet packet) {		
						
				return true;
		}
	}
	
	private class QueryPacketListener implements PacketListener {
		public void processPacket(Packet packet) {
			
			if (packet instanceof UserResults) {
				UserResults p = (UserResults) packet;
				// rec_count is read from "last_20" only when "p1" is "Gest_score", but recive
				// becomes true for any UserResults packet.
				if (((String) p.getAttributes().get("p1")).equalsIgnoreCase("Gest_score"))
					rec_count=Integer.valueOf((String) p.getAttributes().get("last_20"));				
				recive=true;
				}
			
		}
		
				
	}

	private class SubscriptionPacketListener implements PacketListener {
		public void processPacket(Packet packet) {

			if (packet instanceof Presence) {
				Presence presence = (Presence) packet;

				// A subscribe request adds the sender to the roster with no groups and is then
				// answered with subscribed at priority 24.
				if (presence.getType().equals(Presence.Type.subscribe)) {
					// send approval
					Presence newp = new Presence(Presence.Type.subscribed);
					newp.setMode(Presence.Mode.available);
					newp.setPriority(24);
					newp.setTo(presence.getFrom());
					
					//add friend
					try {
						
						String user = packet.getFrom();
						String[] group = null;
						getRoster().createEntry(user, user, group);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
					connection.sendPacket(newp);

				} else if (presence.getType()
						.equals(Presence.Type.unsubscribe)) {
					// send approval
					Presence newp = new Presence(Presence.Type.unsubscribed);
					// An unsubscribe request is answered with unsubscribed, and the roster entry
					// is left unchanged.
					newp.setMode(Presence.Mode.available);
					newp.setPriority(24);
					newp.setTo(presence.getFrom());
					connection.sendPacket(newp);
				}
			} else if (packet instanceof Message) {

				Message message = (Message) packet;
				// Chat messages that have a body are only printed to the error stream.
				if (message.getBody() != null) {
					if (message.getType().equals(Message.Type.chat)) {
						System.err.println("Received: " + message.getBody());
					}
				}
			}
		}

	}
	
	private class FriendListListener implements RosterListener
	{
		/**
		 * Presence changes are ignored.
		 */
		public void presenceChanged(Presence p)
		{
			
		}
		
		public void entriesAdded(Collection<String> roster) {
			System.err.println("So add to user list");
		}
		
		public void entriesDeleted(Collection<String> arg0) {
			System.err.println("So remove from user list");			
		}
		
		/**
		 * Prints the updated JIDs on one line, separated by spaces.
		 */
		public void entriesUpdated(Collection<String> roster) {
			String s;
			for (Iterator<String> r = roster.iterator();r.hasNext();){
				s = r.next();
				System.err.print (s + " ");
			}
			System.err.println();	
		}		
	}
}
