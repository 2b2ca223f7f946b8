/*
 * A plain dialog built in code: a vertical, centred stack of three text views, filled from one
 * achievement by setAchievement.
 */
package app.jaldavan.game;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.achievements.AchievementBase;
import net.drkappa.game.jaldavan.Jaldavan;

/** Dialog that shows one earned achievement: its title, description and points. */
public class ResultDialog extends Dialog {

	public TextView titleView, descriptionView, pointsView;

	public ResultDialog(Context context) {
		super(context);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		box.setPadding(24, 24, 24, 24);
		titleView = new TextView(context);
		descriptionView = new TextView(context);
		pointsView = new TextView(context);
		box.addView(titleView);
		box.addView(descriptionView);
		box.addView(pointsView);
		setContentView(box);
		// Touching outside closes it, so it needs no button.
		setCanceledOnTouchOutside(true);
	}

	/** Shows achievement `index` of Achievements, in the device's language. */
	public void setAchievement(int index) {
		// index must be valid for Achievements.get, or the list lookup throws.
		AchievementBase a = Achievements.getInstance().get(index);
		// Jaldavan.italian is set from the locale when the activity is created: Italian texts
		// then, English otherwise.
		titleView.setText(Jaldavan.italian ? a.title : a.englishTitle);
		descriptionView.setText(Jaldavan.italian ? a.description : a.englishDescription);
		// Points are shown with a leading plus, so 10 becomes "+10".
		pointsView.setText("+" + a.points);
	}
}
