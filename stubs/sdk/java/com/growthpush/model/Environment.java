// Stand-in for the Growthbeat push SDK's environment type (see com.growthpush.GrowthPush).
package com.growthpush.model;

public enum Environment {
	development, production
}
