/*
 * Reads a semicolon-delimited CSV file, written with the exporter's shared preferences, back into
 * a UserInfo. deserializeObject skips the header row, runs the read processors on each data row
 * and returns the list for the last row. deserialize then copies positions 1 to 6 into the
 * installer, customer, address and comments fields.
 */
package com.prividex.fuji.osgi.intallation.export;

import com.prividex.fuji.osgi.intallation.api.entities.UserInfo;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.supercsv.io.CsvListReader;
import org.supercsv.io.ICsvListReader;

public class UserInfoCSVDeserializer {

	public UserInfo deserialize(String file) throws Exception {

		// The cast holds because no read processor converts a cell, so every element is a String
		// or null.
		List<String> userInfoDetails = (List<String>) deserializeObject(file);

		UserInfo userInfo = new UserInfo();
		userInfo.setInstaller(userInfoDetails.get(1));
		userInfo.setCustomerName(userInfoDetails.get(2));
		userInfo.setAddressDetails1(userInfoDetails.get(3));
		userInfo.setAddressZipCode(userInfoDetails.get(4));
		userInfo.setAddressCity(userInfoDetails.get(5));
		userInfo.setComments(userInfoDetails.get(6));

		return userInfo;
	}

	private Object deserializeObject(String file) throws Exception {
		ICsvListReader listReader = null;
		try {
			listReader = new CsvListReader(new FileReader(file), UserInfoResultFormatter.getPreferences());

			// Passing true consumes the first line as the header so it is not processed as data.
			listReader.getHeader(true);

			List<Object> userInfo = new ArrayList<>();
			// Each pass replaces the list, so with several data rows only the last is kept; with
			// none, the empty list makes get(1) above throw IndexOutOfBoundsException.
			while( listReader.read() != null ) {
				userInfo = listReader.executeProcessors(UserInfoResultFormatter.ReadCellProcessors);
			}
			return userInfo;
		} finally {
			if( listReader != null ) {
				listReader.close();
			}
		}
	}

}
