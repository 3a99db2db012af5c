/*
 * Callbacks that report an update response or a failed request to the view.
 */
package com.talrilia.app.view;

import com.talrilia.app.model.UpdateResponeEntry;

public interface IUpDataView {
    void onPostSuccess(UpdateResponeEntry response);
    void onError();
}
