/*
 * Binds water_fragment_album, a RelativeLayout root holding one required RecyclerView,
 * recycle_album. inflate builds the tree, and bind either returns both references or throws naming
 * recycle_album.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterFragmentAlbumBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is non-null after bind. Binding gives it no adapter or layout manager, so the caller must
   * set those.
   */
  @NonNull
  public final RecyclerView recycleAlbum;

  private WaterFragmentAlbumBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recycleAlbum) {
    this.rootView = rootView;
    this.recycleAlbum = recycleAlbum;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterFragmentAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterFragmentAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the result the layout root. When attachToParent is true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.water_fragment_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterFragmentAlbumBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.recycle_album;
      RecyclerView recycleAlbum = ViewBindings.findChildViewById(rootView, id);
      if (recycleAlbum == null) {
        break missingId;
      }

      // The cast requires the root itself to be a RelativeLayout, and it runs only after
      // recycle_album is found.
      return new WaterFragmentAlbumBinding((RelativeLayout) rootView, recycleAlbum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
