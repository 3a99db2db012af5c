package com.talrilia.app.view;

import com.talrilia.app.model.UpdateResponeEntry;

public interface IUpDataView {
    /**
     * The parameter carries the whole server reply, not a boolean.
     */
    void onPostSuccess(UpdateResponeEntry isSubmitSuccess);
    void onError();
}
