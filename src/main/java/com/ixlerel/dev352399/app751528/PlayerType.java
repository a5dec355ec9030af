package com.ixlerel.dev352399.app751528;

/**
 * How the radio plays an item by default: streamed from its URL, or downloaded first and then
 * played from the file.
 */
public enum PlayerType {
    STREAM,
    DOWNLOAD_AND_PLAY
}
