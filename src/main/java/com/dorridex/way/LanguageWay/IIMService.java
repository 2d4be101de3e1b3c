package com.dorridex.way.LanguageWay;

import java.util.HashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public interface IIMService {

	public boolean recivefinish();
	public int getcountrecord();
	public void setstartrecive();
	public String[][] get_score_list();
	public void connect() throws XMPPException;
	/**
	 * Display friend list
	 */
	public void displayFriendList();

	/**
	 * Login to the server
	 * @param account
	 * @param password
	 * @throws XMPPException
	 */
	public void login(String account, String password) throws XMPPException;

	/**
	 * Disconnect from server
	 */
	public void disconnect();

	/**
	 * Send message to user
	 * @param message
	 * @param to
	 */
	public void send(String message, String to);

	/**
	 * Send a message to the chat object
	 * @param chat
	 * @param message
	 */
	public void send(Chat chat, String message) throws XMPPException;

	/**
	 * Register the account automatically
	 * @param properties, property map
	 */
	public boolean checkAndRegister(HashMap<String, String> properties);
	
	/**
	 * Register a new user on the server
	 * @param attributes, HashMap with the new account attributes
	 * @param properties, HashMap with custom properties
	 */
	public void register(HashMap<String, String> attributes, HashMap<String, String> properties) throws Exception;

	/**
	 * Query for information on users
	 */
	public void query(QueryTypes type, HashMap<String, String> params) throws Exception;
	
	/**
	 * Return the connection to the jabber server
	 */
	public XMPPConnection getConnection();

	/**
	 * Return the Roster (= all contacts)
	 */
	public Roster getRoster();
	
	/**
	 * Add a new friend to the roster
	 */
	public boolean addFriend(String name, String[] groups);
	
	/**
	 * Remove a friend from the roster
	 */
	public boolean removeFriend(String name);
	
	/**
	 * Create new chat object based on JID
	 */
	public Chat createNewChat(String jid);

	/**
	 * Remove listener from chat
	 */
	public void closeChat(Chat chat, ChatMessageListener listener);

	public boolean getinvalidpass();
}
