/*
 * Exercises Jarvis routing directly over the route assets, with a RoutingProvider that records
 * each callback into `indexes`, `routes` and `reroutes`. `@Before` builds a fresh Jarvis for each
 * test, and every test calls `setOrigin` before `setRouteDestination`. `onLocationUpdate` then
 * drives progress, re-routing and arrival, while `initializeModules` swaps the route graph.
 */
package com.briraria.sia.map

import com.briraria.sia.intelligenceproviders.Jarvis
import com.mapbox.mapboxsdk.geometry.LatLng
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The routing rules MapFragment rests on, through Jarvis and SmartRouter over the route assets. */
@RunWith(RobolectricTestRunner::class)
class RoutingRulesTest {
    /**
     * JUnit makes a new instance for each test method, so these records start empty each time and
     * keep callbacks in the order they arrive.
     */
    private val indexes = mutableListOf<Int>()
    private val routes = mutableListOf<JSONObject>()
    private var reroutes = 0
    private lateinit var jarvis: Jarvis

    private val hub = LatLng(25.3217, 55.5208)
    private val exchange = LatLng(25.322636, 55.521398) // ground floor
    private val gate1 = LatLng(25.322511, 55.522354)    // first floor

    @Before
    fun start() {
        jarvis = Jarvis()
        // "sharjah_routes.json" is the standard graph; the limited-mobility graph replaces it only
        // in the last test.
        jarvis.initSmartRouter(RuntimeEnvironment.getApplication(), "sharjah_routes.json", object : Jarvis.RoutingProvider {
            override fun currIndex(index: Int) { indexes += index }
            override fun turnByTurnDetail(`object`: JSONObject) { routes += `object` }
            override fun onReRoute() { reroutes++ }
        })
    }

    private fun detail() = jarvis.routeDetail
    /**
     * The route's path as a list of point objects, each with lat, lng and floor.
     */
    private fun path() = detail().getJSONArray("path").let { p -> (0 until p.length()).map { p.getJSONObject(it) } }
    private fun ll(o: JSONObject) = LatLng(o.getDouble("lat"), o.getDouble("lng"))
    /**
     * The newest turn-by-turn object has keys "0", "1" and so on. Each holds an array whose first
     * element is the instruction text and whose second is the distance text.
     */
    private fun instructions() = routes.last().let { s -> (0 until s.length()).map { s.getJSONArray("$it").getString(0) } }

    @Test
    fun shortestPathOverTheWalkways() {
        jarvis.setOrigin(hub, 0)
        jarvis.setRouteDestination(exchange, 0)
        // Setting the destination delivers exactly one turn-by-turn object.
        assertEquals(1, routes.size)
        val straight = hub.distanceTo(exchange)
        val total = detail().getDouble("totalDistance")
        // Walkways cannot be shorter than the straight line, so the total must lie between 0.99
        // and 1.5 times it.
        assertTrue("$total vs $straight", total > 0.99 * straight && total < 1.5 * straight)
        assertTrue(path().all { it.getInt("floor") == 0 })
        assertEquals(0.0, ll(path().last()).distanceTo(exchange), 0.5)
        assertEquals("walk straight", instructions().first())
        assertEquals("you have arrived at your location", instructions().last())
        assertTrue(routes.last().getJSONArray("0").getString(1).matches(Regex("\\d+ m")))
        // Only step 0 has been reported before any movement.
        assertEquals(listOf(0), indexes)

        // to another floor: the route climbs once and ends upstairs
        jarvis.setRouteDestination(gate1, 1)
        assertEquals(1, instructions().count { it == "go up to floor 1" })
        assertEquals(1, path().last().getInt("floor"))
        assertTrue(path().first().getInt("floor") == 0)
    }

    @Test
    fun projectionProgressReRouteAndArrival() {
        jarvis.setOrigin(hub, 0)
        jarvis.setRouteDestination(exchange, 0)
        val total = detail().getDouble("totalDistance")
        val a = ll(path()[1]); val b = ll(path()[2])
        // 2 m beside the route, half way along its second leg
        val mid = LatLng((a.latitude + b.latitude) / 2 + 2 / 111_195.0, (a.longitude + b.longitude) / 2)
        jarvis.onLocationUpdate(mid, 0)
        val projection = detail().getJSONObject("projection")
        // The off-route distance must lie between 0.5 and 2.1 m for a point placed about 2 m away.
        assertTrue(projection.getDouble("offRoute") in 0.5..2.1)
        // The remaining distance must have dropped by more than the first leg.
        assertTrue(detail().getDouble("distance") < total - hub.distanceTo(a))
        assertEquals(0, reroutes)

        // 3 m before the end the arrival step is reached; the index never goes back
        val end = path().let { ll(it[it.size - 2]) to ll(it.last()) }
        // The fraction of the last leg 3 m before its end; for a 12 m leg, t = 1 − 3/12 = 0.75.
        val t = 1 - 3 / end.first.distanceTo(end.second)
        jarvis.onLocationUpdate(LatLng(end.first.latitude + t * (end.second.latitude - end.first.latitude),
            end.first.longitude + t * (end.second.longitude - end.first.longitude)), 0)
        assertEquals(instructions().size - 1, indexes.last())
        // A sorted copy equal to the list shows the reported indexes never decrease.
        assertEquals(indexes.sorted(), indexes)

        // 30 m off the route: re-routed from where the traveller stands
        val away = LatLng(hub.latitude - 30 / 111_195.0, hub.longitude)
        jarvis.onLocationUpdate(away, 0)
        assertEquals(1, reroutes)
        assertEquals(2, routes.size)
        // The new route starts at the traveller's position, and the step index returns to 0.
        assertEquals(0.0, ll(path().first()).distanceTo(away), 0.01)
        assertEquals(0, indexes.last())
    }

    @Test
    fun limitedMobilityGraphAvoidsStairs() {
        val from = LatLng(25.322272, 55.521400)
        jarvis.setOrigin(from, 0)
        jarvis.setRouteDestination(gate1, 1)
        val standard = detail().getDouble("totalDistance")
        // Loading the limited-mobility graph recomputes the route to the same destination and
        // reports it again, which makes two routes in all.
        jarvis.initializeModules("limited_mobility_routes.json")
        val limited = detail().getDouble("totalDistance")
        assertTrue("$limited vs $standard", limited > standard + 50)
        assertEquals(2, routes.size)
    }
}
