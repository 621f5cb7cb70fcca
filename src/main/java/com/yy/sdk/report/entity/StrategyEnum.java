/*
 * The three report strategies, whose toString gives short lowercase names; "other" is returned
 * only outside those three cases.
 */
package com.yy.sdk.report.entity;

public enum StrategyEnum {

	STRATEGY_OF_IMMEDITALY, STRATEGY_OF_SCHEDUAL, STRATEGY_OF_STARTUP;

	@Override
	public String toString() {
		switch (this) {
		case STRATEGY_OF_IMMEDITALY:
			return "immediate";
		case STRATEGY_OF_SCHEDUAL:
			return "schedual";
		case STRATEGY_OF_STARTUP:
			return "startup";
		}
		return "other";
	}
}
