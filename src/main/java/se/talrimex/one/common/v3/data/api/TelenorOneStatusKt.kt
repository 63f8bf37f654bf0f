/*
 * Holds a compile-time JSON text constant shaped like a status response. Its "isAllowed" and
 * "extendedCLI" keys line up with TelenorOneStatus's two properties, and each
 * "extendedCLI.settings" entry lines up with CLISetting's four properties. The JvmName annotation
 * names the Java facade class TelenorOneStatusKt instead of the default TelenorOneStatusKtKt. Java
 * code therefore reads the constant as TelenorOneStatusKt.json.
 */
@file:JvmName("TelenorOneStatusKt")

package se.talrimex.one.common.v3.data.api

/**
 * A raw triple-quoted string does no escape processing, so the inner double quotes need no
 * backslashes and the tab indentation and line breaks are part of the value. A "$" followed by a
 * name would start a template, so a literal dollar sign needs ${'$'}. Being const, the text is
 * inlined at each use site, so callers must be recompiled after a change. Most keys here, such as
 * lineStatus, contact, presets, callforward, messages and currentTimeZone, have no matching
 * property in TelenorOneStatus. Each array holds a single object.
 */
const val json = """{
	"isAllowed": true,
	"lineStatus": "IDLE",
	"contact": {
		"id": "string",
		"name": "string",
		"email": "string",
		"organization": "string",
		"department": "string",
		"availableAt": "string",
		"diversions": [{
			"id": "string",
			"start": "string",
			"end": "string",
			"duration": {
				"id": "string",
				"code": "string",
				"description": "string"
			},
			"reason": {
				"id": "string",
				"reason": "string",
				"defaultEnd": "string"
			},
			"message": "string",
			"destination": {
				"destinationId": "string",
				"actualDestination": "string",
				"description": "string",
				"defaultDestination": true
			},
			"active": true
		}],
		"phoneNumbers": [{
			"number": "string",
			"type": "MOBILE"
		}],
		"lineStatus": "IDLE",
		"info1": {},
		"info2": {},
		"info3": {},
		"info4": {}
	},
	"availableAt": "string",
	"diversions": [{
		"id": "string",
		"start": "string",
		"end": "string",
		"duration": {
			"id": "string",
			"code": "string",
			"description": "string"
		},
		"reason": {
			"id": "string",
			"reason": "string",
			"defaultEnd": "string"
		},
		"message": "string",
		"destination": {
			"destinationId": "string",
			"actualDestination": "string",
			"description": "string",
			"defaultDestination": true
		},
		"active": true
	}],
	"presets": [{
		"id": "string",
		"reason": {
			"id": "string",
			"reason": "string",
			"defaultEnd": "string"
		},
		"label": "string",
		"message": "string",
		"text": "string",
		"start": "string",
		"end": "string",
		"duration": "string",
		"destination": {
			"destinationId": "string",
			"actualDestination": "string",
			"description": "string",
			"defaultDestination": true
		},
		"divertTo": {
			"destinationId": "string",
			"actualDestination": "string",
			"description": "string",
			"defaultDestination": true
		}
	}],
	"reasons": [{
		"id": "string",
		"reason": "string",
		"defaultEnd": "string"
	}],
	"destinations": [{
		"destinationId": "string",
		"actualDestination": "string",
		"description": "string",
		"defaultDestination": true
	}],
	"durations": [{
		"id": "string",
		"code": "string",
		"description": "string"
	}],
	"extendedCLI": {
		"settings": [{
			"key": "string",
			"visible": true,
			"active": true,
			"number": "string"
		}]
	},
	"serviceStatus": [{
		"service": "string",
		"allowed": true
	}],
	"callforward": {
		"maxNumberOfRingTones": "string",
		"minNumberOfRingTones": "string",
		"infos": [{
			"number": "string",
			"forwardSettings": [{
				"forwardMode": "EUROVOICE",
				"otherMsisdn": "string",
				"numberOfRingTones": "string",
				"type": "ALL"
			}]
		}]
	},
	"messages": {
		"newVoiceMail": 0,
		"list": [{
			"id": "string",
			"status": "string",
			"code": "string"
		}]
	},
	"currentTimeZone": {
		"id": "string",
		"name": "string",
		"offset": "string"
	}
}"""
