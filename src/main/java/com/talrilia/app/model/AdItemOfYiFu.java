package com.talrilia.app.model;

import java.util.List;

/**
 * One page of the earn-money ads.
 */
public class AdItemOfYiFu {
    /**
     * The ads of the page asked for by number; page 1 is asked for on every refresh.
     */
    public List<AdSpaceItem> adspace;
}
