package com.cytalix.editor.pro.android.photo.fragment;

import com.cytalix.editor.pro.android.photo.bean.AllBean;
import com.cytalix.editor.pro.android.utils.AllUtils;

import java.util.ArrayList;

/**
 * Gallery tab "my album": every photo, under a header row per folder.
 */
public class MyAlbumFragment extends AllUtils.AlbumAdapters.AlbumAdapterItem {

    @Override
    protected void showFolders(ArrayList<AllBean.PhotoFolder> folders) {
        showGrouped(folders);
    }
}
