// Stand-in for the China Mobile carrier billing SDK's GameInterface: only the members the game calls.
// There is no carrier here, so a payment answers unpaid (FAILED) unless a test says otherwise.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class GameInterface {

	/** Payment result: 1 = paid, 2 = failed, other = cancelled (as MobilePayCallback reads it). */
	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	private static final String TAG = "GameInterface";

	private static boolean paidForTests;

	/** How often viewMoreGames was called (for tests). */
	public static int moreGamesCalls;

	/** Tests only: makes doBilling answer paid. Default false (unpaid). */
	public static void setPaidForTests(boolean paid) {
		paidForTests = paid;
	}

	public static void initializeApp(Activity activity) {
		Log.i(TAG, "initializeApp: no carrier SDK here");
	}

	public static void exit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity)
			.setMessage("确定退出游戏?")
			.setCancelable(false)
			.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.onConfirmExit();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.onCancelExit();
				}
			})
			.show();
	}

	public static void viewMoreGames(Context context) {
		moreGamesCalls++;
		Log.i(TAG, "viewMoreGames: there is no game store here");
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		Log.i(TAG, "doBilling " + billingIndex + (paidForTests ? ": paid (test)" : ": unpaid"));
		// Answers at once, with no payment screen, unlike the carrier SDK; useSms, isRepeated and
		// cpParam are ignored.
		callback.onResult(paidForTests ? 1 : 2, billingIndex, null);
	}
}
