package com.pelmedex.bean;

import com.pelmedex.database.Config;

/**
 * An attachment already on the server: its name and download path.
 */
public class FileConfig extends Config {
}
