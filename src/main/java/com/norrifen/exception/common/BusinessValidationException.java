package com.norrifen.exception.common;

/**
 * A service request that fails its business validation.
 */
public class BusinessValidationException extends Exception{
}
