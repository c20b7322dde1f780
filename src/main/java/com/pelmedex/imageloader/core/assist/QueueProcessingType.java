package com.pelmedex.imageloader.core.assist;

public enum QueueProcessingType {

	FIFO, LIFO;
}
