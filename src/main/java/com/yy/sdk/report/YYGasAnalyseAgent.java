package com.yy.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.yy.sdk.report.engine.Task;
import com.yy.sdk.report.entity.StrategyEnum;

/**
 * Game report analytics sdk. Reports data of type "gas" with the game code and
 * the game service zone of the session.
 */
public class YYGasAnalyseAgent extends YYBaseAnalyseAgent {

	/** The last zone and game code given, on the calling thread; the builder changes on the task thread. */
	private String mGameZone;
	private String mGameCode;

	public YYGasAnalyseAgent(Context context) {
		super(context);
	}

	@Override
	@SuppressLint("Assert")
	public void setDefaultStrategy(StrategyEnum strategy) {
		// The check is queued rather than run at once, so it sees the session after every earlier
		// queued setGameCode task has applied. Calling setGameCode before this method in program
		// order is enough.
		mTaskEngine.add(new Task("assert gam.") {
			@Override
			public void execute() {
				if (TextUtils.isEmpty(session.getGam())) {
					throw new RuntimeException(
							"please setGameCode() before setDefaultStrategy()");
				}
			}

		});

		super.setDefaultStrategy(strategy);
	}

	/**
	 * Set the GameServiceZone. A zone different from the current one starts a
	 * new session.
	 */
	@Override
	public void setGameServiceZone(final String gameZone) {
		if (TextUtils.isEmpty(gameZone)) {
			return;
		}
		// The zone is compared against the last zone given, even if its task has not run yet. The
		// first zone ever set never starts a new session; an equal zone keeps the current one.
		if (!TextUtils.isEmpty(mGameZone) && !mGameZone.equals(gameZone)) {
			createNewSession("setGameServiceZone");
		}
		mGameZone = gameZone;
		// Each setter merges the current session into the builder before changing its one field,
		// so fields set by earlier tasks are kept. The rebuilt session replaces the old one on the
		// task thread.
		mTaskEngine.add(new Task("setGameServiceZone()") {
			@Override
			public void execute() {
				sessionBuilder.mergeFrom(session);
				sessionBuilder.setGse(gameZone);
				session = sessionBuilder.build();

			}
		});
	}

	@Override
	protected void startHeartBeat() {
		// Unlike the check in setDefaultStrategy, this check is not queued. It reads the session
		// at once, so the queued setGameCode task must already have run.
		if (TextUtils.isEmpty(session.getGam())) {
			throw new RuntimeException(
					"please call the method of setGameCode() to set basic info.");
		}
		super.startHeartBeat();
	}

	/**
	 * Set the GameCode. Must be called before
	 * {@link #setDefaultStrategy(StrategyEnum)} and before the heart beat
	 * starts. A code different from the current one starts a new session.
	 */
	@Override
	public void setGameCode(final String gameCode) {
		// An empty game code throws, while the other setters here return silently on empty input.
		if (TextUtils.isEmpty(gameCode)) {
			throw new RuntimeException(
					"the param of method setGameCode() could't be empty value.");
		}

		if (!TextUtils.isEmpty(mGameCode) && !mGameCode.equals(gameCode)) {
			createNewSession("setGameCode");
		}
		mGameCode = gameCode;
		mTaskEngine.add(new Task("setGameCode()") {
			@Override
			public void execute() {
				sessionBuilder.mergeFrom(session);
				sessionBuilder.setGam(gameCode);
				session = sessionBuilder.build();
			}

		});
	}

	/**
	 * Set the Reference.
	 * 
	 * @param ref
	 */
	@Override
	public void setReference(final String ref) {
		if (TextUtils.isEmpty(ref)) {
			return;
		}
		mTaskEngine.add(new Task("setReference()") {
			@Override
			public void execute() {
				sessionBuilder.mergeFrom(session);
				sessionBuilder.setRef(ref);
				session = sessionBuilder.build();
			}

		});
	}

	/**
	 * Set the description of the Reference.
	 * 
	 * @param refdes
	 */
	@Override
	public void setRefDescription(final String refdes) {
		if (TextUtils.isEmpty(refdes)) {
			return;
		}
		mTaskEngine.add(new Task("setRefDescription()") {
			@Override
			public void execute() {
				sessionBuilder.mergeFrom(session);
				sessionBuilder.setRefDesc(refdes);
				session = sessionBuilder.build();
			}

		});
	}

	/**
	 * Initialize some parameters.
	 */
	@Override
	protected void initParams() {
		super.initParams();
		// The data type is fixed to "gas" after the base init. The session is rebuilt so that the
		// very first session already carries it.
		sessionBuilder.setDty("gas");
		session = sessionBuilder.build();
	}

	@Override
	public String getDataType() {
		return "gas";
	}

}
