/*
 * Static constants shared across the app: the server endpoints, the fixed event and multievent
 * IDs, the key sent with requests and a list of agenda ID strings. All values are fixed at build
 * time except king_agenda, which is a public mutable list.
 */
package com.norralix.eventsbox.api;

import java.util.ArrayList;
import java.util.Arrays;

public class URLS {

    /**
     * The IDs are held as strings, so checks against this list must use string values, not ints.
     */
    public static ArrayList<String> king_agenda = new ArrayList<>(Arrays.asList("67704", "67705", "67706", "67708", "67709", "67710", "67711", "67712", "67713", "67714", "67715", "67717", "67718", "67720", "67721"));

    public static final int MULTIEVENT_ID = 519; // El MultiEvento al cual pertenece el evento
    public static final int EVENT_INT = 10699; // El ID del evento
    /**
     * setLocale forces "en" when the stored event ID equals this value.
     */
    public static final int BMW_EVENT = 7617; // El ID del evento
    public static final int EVENT_TYPE = 0;
    /**
     * Both EventsAPI requests post here and are told apart by their action field.
     */
    public static final String REGISTER_URL = "https://apiv1.eventapp.example/api/index.php";

    public static final String SURVEYS_URL = "https://event.eventapp.example/modules/survey.php";


    public static final String NODE_URL = "https://liveapi.eventapp.example";

    public static final String IN_API_URL = "https://inapi.eventapp.example/index.php";

    public static final String ACCESS_URL = "https://apiv1.eventapp.example/api/access.php";

    public static final String AgendaEV = "https://event.eventapp.example/$event/es/virtual/agenda";

    public static final String LOGS_URL = "https://apilog.eventapp.example/index.php";

    public static final String V1_URL = "https://apiv1.eventapp.example/api/v1.php";

    public static final String FAV_URL = "https://apiv1.eventapp.example/api/favorites.php";

    public static final String PAYMENT_URL = "https://apiv1.eventapp.example/api/payment.php";

    public static final String CHATS_URL = "https://apiv1.eventapp.example/api/chat.php";

    public static final String CHANNEL_URL = "https://apiv1.eventapp.example/api/channel.php";

    public static final String ROOMS_URL = "https://apiv1.eventapp.example/api/rooms.php";

    /**
     * Sent as the api_key field by getMultieventKey.
     */
    public static final String API_STRING = "YOUR_API_KEY";

    public static final String PROVIDER_URL = "com.example.events.provider";

}
