package com.norrifen.servicerequest.service.to;

import java.io.Serializable;

/**
 * Base type for service request information.
 */
public class ServiceRequestBase implements Serializable {

}
