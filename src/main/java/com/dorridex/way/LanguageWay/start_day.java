/*
 * Checks this device against a server through the bound IMService and shows the outcome in a
 * dialog. onCreate binds the service, and onServiceConnected stores it and registers a listener
 * that logs chat messages. If the connection is up, load_data sends a GET_SCORE query and starts
 * precive, which polls through the Handler until the service reports the reply finished, with
 * pross_type as shared state. Every method that reads xmppService therefore depends on
 * onServiceConnected having run first.
 */
package com.dorridex.way.LanguageWay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class start_day extends Activity implements  ServiceConnection{

  private static final String TAG = "ChatActivity";
  private IIMService xmppService;
  private PacketListener chatPacketListener;
  private ProgressDialog prg_qry;
  /**
   * Poll state read by precive; load_data sets it to 2 before polling starts.
   */
  private int pross_type = 1;
  String score_list[][] = new String[10][9];
  /**
   * Handler and Runnable used to re-run precive after a delay on the thread that created the
   * Handler.
   */
  private final Handler recive  = new Handler();
  private final Runnable rrecive = new Runnable() {
		@Override
		public void run() {precive();	}
	};
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
	requestWindowFeature(Window.FEATURE_NO_TITLE); 
	
	// Binding starts before the layout is set; xmppService stays null until onServiceConnected
	// runs.
	start_service_1();
	setContentView(R.layout.start_day);
	
  };
  
  void start_service_1() {
	    Intent connectionService = new Intent(start_day.this, IMService.class);
	    bindService(connectionService, this, BIND_AUTO_CREATE);
	  }

  @Override
  protected void onDestroy() {
	  // Only removes the listener if the service was bound, since xmppService is null before
	  // onServiceConnected.
	  if (xmppService != null)
		  xmppService.getConnection().removePacketListener(chatPacketListener);
	  unbindService(this);
	  super.onDestroy();
  }
  
  
  public void crash(){
	  Object o= null;
	  o.hashCode();
  }
  

/**
 * Picks one of three title texts from getcountrecord(): -1, 1, or any other value, which keeps the
 * initial text.
 */
public void load_pic( String my_name){
	
		String mess = "\u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u0627\u06cc\u0646 \u0634\u0645\u0627\u0631\u0647 \u0633\u0631\u06cc\u0627\u0644 \u0642\u0628\u0644\u0627 \u062f\u0631 \u062f\u0633\u062a\u06a9\u0627\u0647 \u062f\u06cc\u06af\u0631\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0634\u062f\u0647 \u0627\u0633\u062a";
		if(xmppService.getcountrecord()==-1)
			mess ="\u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u0634\u0645\u0627\u0631\u0647 \u0633\u0631\u06cc\u0627\u0644 \u0634\u0645\u0627 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f";
		
		if(xmppService.getcountrecord()==1){
			mess ="\u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0641\u0639\u0627\u0644 \u06af\u0631\u062f\u06cc\u062f";
			// Only the result 1 writes "rqp" = 2800 into the private "twr" preferences; commit()
			// writes synchronously.
			SharedPreferences prefs  = getApplicationContext().getSharedPreferences("twr",Context.MODE_PRIVATE);
	     	SharedPreferences.Editor editor = prefs.edit();
	     	editor.putLong("rqp",2800);
	     	editor.commit();
	     	
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(start_day.this);
		builder.setTitle(mess);		 
		builder.setCancelable(false);
		// Returning true for KEYCODE_SEARCH consumes that key, so together with
		// setCancelable(false) the dialog cannot be closed by keys.
		builder.setOnKeyListener( new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialogInterface, int keyCode,KeyEvent event) {
		        return (keyCode == KeyEvent.KEYCODE_SEARCH)?true:false;
		    }
		});
		// When OK button is pressed...
		builder.setPositiveButton("\u062e\u0631\u0648\u062c", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The button only exists after show(); replacing its click listener here stops the default
		// auto-dismiss of a positive button.
		Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Because this flag stays false, this button never dismisses the dialog.
                        Boolean wantToCloseDialog = false;
                        crash();
                        if (wantToCloseDialog)
                            dialog.dismiss();

                    }
                });

}

	private void precive() {
		// Clears any pending run so repeated posts never stack up.
		recive.removeCallbacks(rrecive);
		// While the reply is incomplete it polls again after 10 ms; once finished with pross_type
		// 2 it takes the score list, shows the result dialog and closes the progress dialog.
		if(xmppService.recivefinish()){
			if(pross_type==2){
				score_list =xmppService.get_score_list();
				load_pic("s_Nickname");
				prg_qry.dismiss();
				
			}
			
			if(pross_type==3){
				prg_qry.dismiss();
				
				load_data();
				
				
			}else if(pross_type == 1){
				pross_type = 3;
				recive.postDelayed(rrecive, 1000);
			}
		}else recive.postDelayed(rrecive, 10);
	}

  
  protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	  }
  
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.d(TAG, intent.toString());
  }

  
  
  /**
   * Called once the bind from start_service_1 succeeds; the IBinder is cast to IMServiceBinder to
   * reach the service object.
   */
  public void onServiceConnected(ComponentName name, IBinder service) {
    xmppService = ((IMServiceBinder) service).getService();
    
    // The filter passes only chat-type messages, and those with a null body are skipped.
    PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
    xmppService.getConnection().addPacketListener(chatPacketListener = new PacketListener() {

      public void processPacket(Packet packet) {
        Message message = (Message)packet;
        if (message.getBody() != null) {
          ChatMessage chatMessage = new ChatMessage(message.getFrom(),message.getBody());         
          Log.v(TAG, chatMessage.getFrom()+" : "+chatMessage.getBody());
          

        }
      }
    }, filter);
    if(!xmppService.getConnection().isConnected()){
    	// When not connected, an invalid password closes the activity after the toast; any other
    	// failure only shows a toast and leaves the screen open.
    	if(xmppService.getinvalidpass()){
	    	Toast.makeText(getApplicationContext(), "Invalid username or password for createing new user enter another username", Toast.LENGTH_LONG).show();
	    	this.finish();
    	}
    	else
    		Toast.makeText(getApplicationContext(), "Can Not Connect To Internet", Toast.LENGTH_LONG).show();
    	
    	
    }else {
    	load_data();
    }
    
  }

  
  /**
   * Runs when the service connection is lost unexpectedly.
   */
  @Override
  public void onServiceDisconnected(ComponentName name) {
    Log.i(TAG, "DisConnected!");
    xmppService.disconnect();
  }

  /**
   * Builds the query map from "ss1" (defaulting to "1" when never stored) and the telephony device
   * ID.
   */
  private  void load_data(){
	  HashMap<String,String> map_qu = new HashMap<String,String>();
	  		 SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", Context.MODE_PRIVATE);
	         String ss1 = prefs.getString("ss1", "1");  
	         final TelephonyManager mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	         String ss2 = mgr.getDeviceId();
	         map_qu.put("ss1",ss1);
	        map_qu.put("ss2", ss2);
	        // If setstartrecive or query throws, the trace is printed, pross_type is not set to 2
	        // and no polling or progress dialog starts.
	        try{
		   xmppService.setstartrecive();
		   xmppService.query(QueryTypes.GET_SCORE,map_qu);
		   pross_type=2;
		   prg_qry  = new ProgressDialog(this);
		   prg_qry.setMessage("Reciveing Data From Server ...");
		   prg_qry.show();
		   recive.postDelayed(rrecive, 10);

	    	}catch (Exception e) {
	    		e.printStackTrace();
	    	}
  }
  
}
