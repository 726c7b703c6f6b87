// Stand-in for the maker's location client library (com.evrovan.map.loc): listener for location errors.
package com.evrovan.map.loc;

public interface SGErrorListener {
    void onError(int errCode, String msg);
}
