package com.cytalix.editor.pro.android.photo.fragment;

import android.support.v7.widget.GridLayoutManager;

import com.cytalix.editor.pro.android.GalleryActivity;
import com.cytalix.editor.pro.android.photo.bean.AllBean;
import com.cytalix.editor.pro.android.utils.AllUtils;

import java.util.ArrayList;

/**
 * Gallery tab "all album": one tile per folder, three to a row. A tapped tile shows that folder's
 * photos until back returns to the tiles.
 */
public class AllAlbumFragment extends AllUtils.AlbumAdapters.AlbumAdapterItem {
    private ArrayList<AllBean.PhotoFolder> folders = new ArrayList<>();
    private boolean folderOpen;

    public interface OnItemClickListener {
        void onItemClick(AllBean.AlbumInfo info);
    }

    @Override
    protected void showFolders(ArrayList<AllBean.PhotoFolder> folders) {
        this.folders = folders;
        if (!folderOpen) {
            showTiles();
        }
    }

    private void showTiles() {
        folderOpen = false;
        ArrayList<AllBean.AlbumInfo> albums = new ArrayList<>();
        for (AllBean.PhotoFolder folder : folders) {
            albums.add(new AllBean.AlbumInfo(folder));
        }
        GalleryActivity.TabPagerAdapter.PhotoGridAdapter adapter = new GalleryActivity.TabPagerAdapter.PhotoGridAdapter(getContext(), albums);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AllBean.AlbumInfo info) {
                folderOpen = true;
                ArrayList<AllBean.PhotoFolder> folder = new ArrayList<>();
                folder.add(info.getFolder());
                showGrouped(folder);
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns true and goes back to the tiles while a folder is open, false otherwise.
     */
    public boolean handleBackPressed() {
        if (folderOpen) {
            showTiles();
            return true;
        }
        return false;
    }
}
