/*
 * Dispatches a CPU boost request by type: the body carries a Context followed by a
 * CpuBoostCmdType. INITIALIZE goes to init with the context, and BOOST_CPU goes to boostCpu.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class CpuBoostCmd extends SimpleCommand {

	private static final String TAG = CpuBoostCmd.class.getSimpleName();

	public enum CpuBoostCmdType {
		INITIALIZE, BOOST_CPU
	}

	private static final int CPUBOOST_DEMAND_FREQUENCY_KHZ = 1500000;
	private static final int CPUBOOST_DEMAND_DURATION_MS = 500;

	@Override
	public void execute(INotification note) {
		Object[] params = (Object[]) note.getBody();
		Context context = (Context) params[0];
		CpuBoostCmdType cmdType = (CpuBoostCmdType) params[1];
		// Any other value, including null, matches neither branch and is ignored.
		if (cmdType == CpuBoostCmdType.INITIALIZE) {
			init(context);
		} else if (cmdType == CpuBoostCmdType.BOOST_CPU) {
			boostCpu();
		}
	}

	private void init(Context context) {

	}

	private void boostCpu() {

	}
}
