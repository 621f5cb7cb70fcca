/*
 * Holds a process-wide map of analyse agents so that callers can reach every agent at once through
 * getAgents.
 */
package com.yy.sdk;

import com.yy.sdk.report.interf.IAnalyseAgent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the live analyse agents: each agent adds itself when it is built.
 */
public class YYAnalyseProxy {
	private static final Map<Integer, IAnalyseAgent> mAgents = new ConcurrentHashMap<Integer, IAnalyseAgent>();

	public static void addAgent(IAnalyseAgent agent) {
		// The key is the identity hash, so adding the same agent object again replaces its entry
		// instead of adding a second one.
		mAgents.put(System.identityHashCode(agent), agent);
	}

	public static Set<Map.Entry<Integer, IAnalyseAgent>> getAgents() {
		// This is a live view of the concurrent map: agents added later appear in it, and
		// iterating it does not throw while other threads add agents.
		return mAgents.entrySet();
	}
}
