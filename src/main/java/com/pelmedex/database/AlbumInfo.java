package com.pelmedex.database;

import com.pelmedex.bean.AlbumRec;

/**
 * The album object of an album's photo list (Albume.album).
 */
public class AlbumInfo extends AlbumRec {
}
