package com.common.route.givengift.callback;

import java.util.List;
import java.util.Map;

public interface GetGivenGiftCallback {
    /**
     * Each map is one gift, with its fields keyed by name.
     */
    void onGivenGiftCallback(List<Map<String, String>> gifts);
}
