/*
 * Shows a small dialog-styled screen whose title, text and button labels come from Intent extras,
 * with the type extra choosing what OK and Cancel do. It binds MusicService and SimpleMusicService
 * in onCreate and keeps each binder once its connection callback delivers it; actions that need a
 * binder are skipped until then. OK always closes the dialog after its action: type 1 opens the
 * firmware version page, types 2 and 3 restart music playback when online, and type 4 opens a
 * control page. Both services are unbound in onDestroy.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.SimpleMusicService;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

public class CommonDialogActivity extends Activity implements View.OnClickListener {

	private TextView tv_title;
	private TextView tv_content;
	private TextView okBtn;
	private TextView cancelBtn;
	private String title;
	private String content;
	private String oktext;
	private String canceltext;
	private int    type;
	private String userid;
	private int currentMusic;
	private int currentPosition;
	private MusicService.MusicBinder musicBinder;
	private SimpleMusicService.MusicBinder simpleBinder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.handledialog);
		setFinishOnTouchOutside(false);//禁用window外的事件
		// Binding starts before the views are set up; the binders arrive later through the two
		// ServiceConnection fields.
		connectToMusicService();
		initData();
		initView();
		setupView();
	}
	
	
	private  void connectToMusicService(){
	      Intent intent1 = new Intent(this, MusicService.class);
	      bindService(intent1, serviceConnection, BIND_AUTO_CREATE);
	      Intent intent = new Intent(this, SimpleMusicService.class);
	      bindService(intent, connection, BIND_AUTO_CREATE);
	}
	
	  private void initData() {
			Intent intent = this.getIntent();
			if(intent != null){
				title = intent.getStringExtra("title");
				type = intent.getIntExtra("type", 0);
				content = intent.getStringExtra("content");
				oktext = intent.getStringExtra("oktext");
				canceltext = intent.getStringExtra("canceltext");
				userid = intent.getStringExtra("userid");
				// Missing number extras default to -1, and a missing type defaults to 0, which
				// matches none of the handled types.
				currentMusic = intent.getIntExtra("currentMusic", -1);
				currentPosition = intent.getIntExtra("currentPosition", -1);
			}

		}
	  
	  private void initView() {
		  tv_title = (TextView)findViewById(R.id.title);
		  tv_content = (TextView)findViewById(R.id.content);
		  okBtn = (TextView) findViewById(R.id.ok);
		  cancelBtn = (TextView)findViewById(R.id.cancel);
		  okBtn.setOnClickListener(this);
		  cancelBtn.setOnClickListener(this);
		}
	  
	  private void setupView() {
		  tv_content.setText(content);
		  okBtn.setText(oktext);
		  cancelBtn.setText(canceltext);
		  // An empty title hides the title view entirely rather than leaving a blank line.
		  if(!Utils.isEmpty(title)){
			  tv_title.setVisibility(View.VISIBLE);
			  tv_title.setText(title);
		  }else{
			  tv_title.setVisibility(View.GONE);
		  }
		  // Types 1 and 4 left-align the content text; other types keep the layout's gravity.
		  if(type == 1||type == 4){
			  tv_content.setGravity(Gravity.LEFT);
		  }
	    }
	  
	  @Override
	  protected void onResume() {
	    super.onResume();   
	  }
	  @Override
	  protected void onPause() {
	    super.onPause();
	  }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.cancel:
			  // Cancel on type 2 stops MusicService playback, and on type 3 stops
			  // SimpleMusicService, when its binder has arrived, before closing.
			  if(type == 2 && musicBinder != null){
				  musicBinder.stopPlay();
			  }
		      if(type == 3 && simpleBinder != null){
		    	  simpleBinder.stop();
		      }
			  finish();
			  break;
		  case R.id.ok:
			  if(type == 1){
				  Bundle bundle = new Bundle();
				  bundle.putString("UserId", userid);
				  EasyPageManager showfirmwareversion = EasyPageManager.firmwareversion;
				  // The firmware page gets the user id under UserId and is started with
				  // FLAG_ACTIVITY_NEW_TASK.
				  showfirmwareversion.showMyPage(this, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
			  }
			  else if(type == 2){
				  // Without network, or before MusicService has connected, a network-failure toast
				  // is shown and nothing plays.
				  if (NetUtils.hasNet() && musicBinder != null ) {
					  musicBinder.setPromptFlag(true);
					  musicBinder.autoStart();
				  }else{
					  ToastUtil.showShort(R.string.netfail);
				  }
			  }
			  else if(type == 3){
				  // Unlike type 2, a missing network or binder here closes the dialog without a
				  // toast.
				  if (NetUtils.hasNet() && simpleBinder != null ) {
					  simpleBinder.setPromptFlag(true);
					  simpleBinder.start();
				  }
			  }
			  else if(type == 4){
				  TracLog.opClick("dialog_callingcontrol", "morecallingcontrol");
				  Bundle bundle = new Bundle();
				  // The control page gets the user id, a switch_status of 0 and the type
				  // contact_filter_closed.
				  bundle.putString("user_id", userid);
				  bundle.putInt("switch_status", 0);
				  bundle.putString("type", "contact_filter_closed");
				  EasyPageManager showControlPage = EasyPageManager.timoControlForE1;
				  showControlPage.showMyPage(this, bundle);
			  }
		      finish();
			  break;
		  default:
			break;
		}
	}
	@Override
	public  void onDestroy() {
		super.onDestroy();

		// Both services were bound in onCreate, so each is unbound here, and the binder is
		// cleared afterwards.
		unbindService(serviceConnection);
		musicBinder = null;
		unbindService(connection);
		simpleBinder = null;
		
	}
	
	private ServiceConnection  connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// The cast is to SimpleMusicService.MusicBinder, so the service must return that
			// binder type; the binder is used by the type 3 actions.
			simpleBinder = (SimpleMusicService.MusicBinder) iBinder;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	};

	private ServiceConnection serviceConnection= new ServiceConnection() {
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		// Stored for the type 2 actions in onClick; it stays null until the bind completes.
		musicBinder = (MusicService.MusicBinder) iBinder;
		}

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
	}
    };

}
