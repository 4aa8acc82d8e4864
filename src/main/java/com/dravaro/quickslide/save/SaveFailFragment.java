/*
 * Error screen shown after a save fails, holding the failure text given to newInstance. The report
 * button combines the app version, memory and device details and that text into one message for
 * ActivityUtils.errorMail. The home button returns to MainActivity. Both click handlers are
 * attached by ButterKnife.bind in onCreateView.
 */
package com.dravaro.quickslide.save;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravaro.quickslide.MainActivity;
import com.dravaro.quickslide.R;
import com.dravaro.quickslide.utils.ActivityUtils;
import com.dravaro.quickslide.utils.DeviceInfoUtils;
import com.dravaro.quickslide.utils.LogUtils;
import com.dravaro.quickslide.utils.MemoryInfoUtils;

public class SaveFailFragment extends Fragment {
    public static final String ARG_PARAM = "save_fail";

    private String mException;
    /**
     * Defaults kept when the package lookup in OnReport fails.
     */
    private String mVersion = "1.0";
    private int mVersionCode = -1;

    @OnClick(R.id.btn_report)
    void OnReport() {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            mVersion = pInfo.versionName;
            mVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }
        // Report sections go in order memory, device, failure text, each ended by a newline.
        String result = MemoryInfoUtils.getMemInfoLog(getContext());
        result += "\n";
        result += DeviceInfoUtils.getInfo();
        result += "\n";
        result += mException;
        result += "\n";

        ActivityUtils.errorMail(getActivity(), mVersion, result);
    }

    @OnClick(R.id.btn_home)
    void OnHome() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // Together with SINGLE_TOP, an existing MainActivity is brought forward and activities
        // above it in the task are finished, rather than a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public SaveFailFragment() {

    }

    public static SaveFailFragment newInstance(String exception) {
        SaveFailFragment fragment = new SaveFailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, exception);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only when the fragment was created without arguments.
        mException = "Process Complite";
        if (getArguments() != null) {
            mException = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_savefail, container, false);
        ButterKnife.bind(this, root);
        return root;
    }
}
