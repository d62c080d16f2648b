package com.norrifen.exception.common;

/**
 * Generic control flow exception.
 */
public class FlowException extends Exception{
}
