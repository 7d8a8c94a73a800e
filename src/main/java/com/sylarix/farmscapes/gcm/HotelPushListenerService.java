/*
 * Push listener that names HotelActivity as the activity class for the base PushListenerService to
 * use.
 */
package com.sylarix.farmscapes.gcm;

import com.norroren.gcm.PushListenerService;
import com.sylarix.farmscapes.HotelActivity;

public class HotelPushListenerService extends PushListenerService {

    @Override
    protected Class<?> getActivityClass() {
        return HotelActivity.class;
    }
}
