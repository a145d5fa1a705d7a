package com.elnotor.dovealarm;

import android.support.v4.app.Fragment;

public class HairExpertDetailsFragment extends Fragment {
}
