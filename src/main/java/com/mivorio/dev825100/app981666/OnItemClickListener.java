package com.mivorio.dev825100.app981666;

/**
 * Told which photo of an index grid was tapped.
 */
public interface OnItemClickListener {
    void onPhotoSelected(int position);
}
