package tv.caldeto.android.model;

/**
 * Payload of the API_ERROR event; only its tracking fields are read.
 */
public class ApiError extends StatisticsFeedItem {
}
