/*
 * Single-method callback that receives a list of CandidateData objects.
 */
package com.samsung.android.strokemanager.callback;

import com.samsung.android.strokemanager.data.CandidateData;

import java.util.List;

public interface ICandidateCallBack
{
	void onRecognized(List<CandidateData> candidateDatas);
}
