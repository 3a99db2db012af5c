/*
 * Small working replacement for the BaseRecyclerViewAdapterHelper 2.x API (not served by any
 * registry in that version), built on the real RecyclerView: only the members the project calls.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
