/*
 * Adds no members of its own; all behaviour comes from EasyTransferService.
 */
package com.vivo.upnpserver.service;

import com.vivo.easytransfer.service.EasyTransferService;

public class UpnpEasyTransferService extends EasyTransferService {

}
