/*
 * Creates a new DAO object on each call; nothing is cached, so callers share no state through the
 * factory.
 */
package com.norralix.eventsbox.dao;

import com.norralix.eventsbox.dynamicJoin.JoinDAOImplem;

public class DAOFactory {

    public NotisDAOImplem createNotisDAOImplem() {
        return new NotisDAOImplem();
    }

    public MeetmapDAOImplem createMeetmapDAO() {
        return new MeetmapDAOImplem();
    }

    public JoinDAOImplem createJoinDAOImplem() {
        return new JoinDAOImplem();
    }
}
