/*
 * Logs in by phone number alone and hands the resulting id back to whichever screen started this
 * one. A click on the login button checks the number through Bd_dataconnect. On a "0" code it
 * stores the returned id, stores three alarm parameters and registers the client id and app
 * version, then returns RESULT_OK with the id and closes. On any other code it blanks two stored
 * keys and shows the returned message. The password field and its label are hidden, so the phone
 * number is the only input.
 */
package com.telvitor.lande.oupai_no_login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bdconnect.sgt.Bd_ApplicationUtil;
import com.bdconnect.sgt.Bd_TParams;
import com.bdconnect.sgt.Bd_dataconnect;
import com.telvitor.lande.oupai_no_login.R;

public class GpsLoginActivity extends Activity implements OnClickListener {
	Context context;
	Button login_btnLogin;
	EditText Edtphone;
	EditText Edtpwd;
	String cid;
	TextView txtpwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_gpslogin);

		// The application context is used for every preference read and for the package lookup, so
		// getVersionName depends on this being set before any click.
		context = getApplicationContext();

		login_btnLogin = (Button) findViewById(R.id.login_btnLogin);
		login_btnLogin.setOnClickListener(this);
		Edtphone = (EditText) findViewById(R.id.login_edtId);
		Edtpwd=(EditText)findViewById(R.id.login_edtPwd);
		Edtpwd.setVisibility(View.GONE);
		
		txtpwd=(TextView)findViewById(R.id.txtpwd);
		txtpwd.setVisibility(View.GONE);
		
		ImageView iv = (ImageView) findViewById(R.id.back);
		iv.setOnClickListener(this);
	}

	// 获取应用程序版本号
	private String getVersionName() throws Exception {

		// Reads versionName from this app's own package. Flag 0 asks for no extra data. A failed
		// lookup throws, and onClick swallows it.
		PackageManager packageManager = context.getPackageManager();

		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

		String version = packInfo.versionName;
		return version;

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.login_btnLogin) {
			Bd_dataconnect getdata = new Bd_dataconnect();
			// Called straight from the click handler, so the screen waits until it returns.
			Bd_TParams checkstatus = getdata.CheckMobileNumber(Edtphone.getText().toString(),
					context);
			if ("0".equals(checkstatus.getFcode())) {// 成功
				// On success the id arrives in the error field. The same value is written under
				// CID, SBIDS and LOGUSER.
				cid = checkstatus.getFerr();
				Bd_ApplicationUtil.setSPValue("CID", cid,getApplication());
				Bd_ApplicationUtil.setSPValue("SBIDS", cid,getApplication());
				Bd_ApplicationUtil.setSPValue("LOGUSER", cid, getApplication());

				// 增加读取长\短报参数功能
				Bd_dataconnect parameter = new Bd_dataconnect();
				// Each alarm parameter is a separate call for the same id, and each result's error
				// field is stored under an upper-case key.
				Bd_TParams longalarm = parameter.GetParameter(cid, "LongAlarm",
						getApplication());
				Bd_TParams shortalarm = parameter.GetParameter(cid,
						"ShortAlarm", getApplication());
				Bd_TParams conalarm = parameter.GetParameter(cid,
						"ControlAlarm", getApplication());

				Bd_ApplicationUtil.setSPValue("LONGALARM",
						longalarm.getFerr(), getApplication());
				Bd_ApplicationUtil.setSPValue("SHORTALARM",
						shortalarm.getFerr(), getApplication());
				Bd_ApplicationUtil.setSPValue("CONTROLALARM",
						conalarm.getFerr(), getApplication());

				Bd_dataconnect getdata1 = new Bd_dataconnect();
				String clientid = Bd_ApplicationUtil.getSPValue("CLIENTID",
						context);
				// Stays empty if the version lookup throws, and is sent to saveClientId as it is.
				String version = "";
				// 获取软件版本号，对应AndroidManifest.xml下android:versionName
				try {

					version = getVersionName();

				} catch (Exception e) {

				}
				// SBIDS is read back from preferences here, so it carries the cid written a few
				// lines above.
				getdata1.saveClientId(clientid,
						Bd_ApplicationUtil.getSPValue("SBIDS", context),
						context, context.getPackageName(),version);

				// login success
				Bd_ApplicationUtil.setSPValue("CMDIDS", "", getApplication());
				Intent data = new Intent();
				data.putExtra("CID", cid);
				// The screen closes at once, so the caller receives this result straight away.
				setResult(RESULT_OK, data);
				finish();
				
			} else {
				// A failed check blanks LOGUSER and SBIDS but leaves any earlier CID in place.
				Bd_ApplicationUtil.setSPValue("LOGUSER", "", getApplication());
				Bd_ApplicationUtil.setSPValue("SBIDS", "", getApplication());
				Toast.makeText(this, checkstatus.getReturn(),Toast.LENGTH_LONG).show();
			}
		}
		else if (view.getId() == R.id.back) {
			// Finishes without setResult, so the caller gets RESULT_CANCELED and no id.
			finish();
		}
	}
}
