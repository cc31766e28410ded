/*
 * Turns a shake into a prize draw. While resumed it listens to the accelerometer, and a reading
 * above 15 on any axis while yaobuyao is true clears the flag. It then wobbles the front fragment
 * and starts a thread that requests the draw URL plus drawQuery(). The thread posts to handler:
 * what 1 carries an error, or null on a network or parse failure, and re-arms the flag with a
 * toast. What 0 carries the result text, which is set on the back fragment before it replaces the
 * front. Subclasses override newFanmian, setJianghao and drawQuery to change the back side and the
 * query.
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.app.Fragment;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.tellevan.datasource.DNDataSource;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.zalbetix.part_fragment.YaoyiyaoFragmentFanmian;
import com.zalbetix.part_fragment.YaoyiyaoFragmentZhengmian;
import com.youxiangxinxi.xiaoquzhushou.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摇一摇: a shake of the phone (accelerometer) draws an official prize; the front side shows the
 * logo, the back side the result.
 */
public class YaoYiYaoActivity extends Activity implements SensorEventListener {
	/**
	 * Allows one draw at a time. It is cleared at a shake and set back here only on an error. It
	 * is public, so outside code can re-arm it after a result.
	 */
	public boolean yaobuyao = true;
	SensorManager sensorManager;
	YaoyiyaoFragmentZhengmian zheng;
	Fragment fan;
	FrameLayout content;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				yaobuyao = true;
				// A null obj means the request or parsing failed, so the generic network message
				// is shown.
				Utils.showToast(msg.obj == null ? getString(R.string.network_error) : (String) msg.obj);
				return;
			}
			setJianghao((String) msg.obj);
			// The result can arrive after state is saved, when a plain commit would throw. The
			// replacement may then be lost on restore.
			getFragmentManager().beginTransaction().replace(content.getId(), fan).commitAllowingStateLoss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content = new FrameLayout(this);
		// Fragment transactions need a container id, so the code-built frame gets the part_content
		// id from another library's R class.
		content.setId(com.example.palmtrends_utils.R.id.part_content);
		setContentView(content);
		zheng = YaoyiyaoFragmentZhengmian.newInstance("YaoyiyaoFragmentZhengmian", "YaoyiyaoFragmentZhengmian");
		// Virtual dispatch means a subclass's newFanmian builds the back fragment here.
		fan = newFanmian();
		getFragmentManager().beginTransaction().add(content.getId(), zheng).commit();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	Fragment newFanmian() {
		return YaoyiyaoFragmentFanmian.newInstance("YaoyiyaoFragmentFanmian", "YaoyiyaoFragmentFanmian");
	}

	void setJianghao(String text) {
		((YaoyiyaoFragmentFanmian) fan).setJianghao(text);
	}

	/** The query of the draw: official prizes. */
	String drawQuery() {
		return "official=1&sms=" + PerfHelper.getStringData("xiaoqudianhua") + "&draw=1";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so shakes count only while the screen is
		// in front.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// a shake: a strong acceleration on any axis
		if (yaobuyao && (Math.abs(event.values[0]) > 15 || Math.abs(event.values[1]) > 15 || Math.abs(event.values[2]) > 15)) {
			// Cleared before the thread starts, so further events from the same shake start no
			// more requests.
			yaobuyao = false;
			// Swings from -30° to 30° about the view's centre, 150 ms per pass. A repeat count of
			// 3 in reverse mode gives 4 passes, 600 ms in all.
			Animation anim = new RotateAnimation(-30, 30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(150);
			anim.setRepeatCount(3);
			anim.setRepeatMode(Animation.REVERSE);
			zheng.starAnimo(anim);
			new Thread() {
				@Override
				public void run() {
					try {
						String json = DNDataSource.list_FromNET(getResources().getString(R.string.citylife_yaoyiayo_zhongjiang_url) + drawQuery(), null);
						JSONObject obj = new JSONObject(json);
						// A non-zero code passes the server's msg as an error; a missing code
						// reads 0 and continues.
						if (obj.optInt("responseCode") != 0) {
							handler.obtainMessage(1, obj.getString("msg")).sendToTarget();
							return;
						}
						JSONArray list = obj.getJSONArray("list");
						String text = "未中奖，再接再厉";
						if (list.length() > 0) {
							// Only the first entry of list is shown, with its win and draw fields.
							text = "恭喜您抽中：" + list.getJSONObject(0).getString("win") + "\n奖号：" + list.getJSONObject(0).getString("draw");
						}
						handler.obtainMessage(0, text).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, including a missing msg or list field, ends as the
						// generic network message.
						handler.obtainMessage(1, null).sendToTarget();
					}
				}
			}.start();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Shows the front side again, for another shake. */
	public void addTransition() {
		// Puts back the same front fragment instance made in onCreate.
		getFragmentManager().beginTransaction().replace(content.getId(), zheng).commitAllowingStateLoss();
	}
}
