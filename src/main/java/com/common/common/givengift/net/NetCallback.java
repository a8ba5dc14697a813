package com.common.common.givengift.net;

/**
 * The given-gift code's name for the answer of a server request; see {@link network.ResponseCallback}.
 */
public interface NetCallback<T> extends network.ResponseCallback<T> {
}
