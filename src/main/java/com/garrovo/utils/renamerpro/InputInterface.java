package com.garrovo.utils.renamerpro;

// Callback interface to get input inside the core
// and pass it to the activity/fragment
public interface InputInterface {
    /**
     * Called with the answer to a yes/no prompt; true means yes.
     */
    void onInputSelected(boolean yes);
}
