/*
 * Contract for reading event plans as EventEntity objects, by owner or by id, with batch inserts
 * that return an int and single-plan insert and update.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;

public interface EventPlanManager extends MappenContext {

  List<EventEntity> getEventPlans(String ownerId);

  EventEntity getEventPlan(String eventPlanId);

  int insertEventPlansNoUpdate(EventEntity[] eventPlans);

  int insertEventPlanList(EventEntity[] eventPlans);

  void insertEventPlan(EventEntity eventPlan);

  void updateEventPlan(EventEntity eventPlan);
}
