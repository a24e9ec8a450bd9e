-- Synthetic NAVTEQ extract for the tests and for trying the programs (load with psql after sql/schema.sql).
-- Geometries are SRID 4326, longitude first, drawn from the reference node to the non-reference node.
-- Speeds are in mph (a DB_ENV not starting with 'kth').
TRUNCATE dca.streets, dca.cdms, dca.rdms, dca.cndmod, dca.majhwys,
    model_graph.feature_id_class, model_graph.modified_navteq_links, model_graph.node,
    model_graph.node_composite_intersection, model_graph.link, model_graph.link_navteq_link,
    model_graph.node_in_links, model_graph.node_out_links, model_graph.node_links, model_graph.network,
    model_graph.network_links, model_graph.traffic_flow, model_graph.traffic_flow_links,
    gps_logger.arterial_gps_data, gps_logger.link_travel_times, gps_logger.route_travel_times,
    cabspotting.raw, cabspotting.path_inference, navteq_probe_feed.raw RESTART IDENTITY;

INSERT INTO dca.streets (link_id, feat_id, ref_in_id, nref_in_id, the_geom, st_name, link_length, lane_cat, speed_cat,
    to_lanes, from_lanes, to_spd_lim, fr_spd_lim, dir_travel, func_class, interinter, ramp) VALUES
-- San Pablo Ave northbound (dir F, ref at south end): 23674274 -> 23674280 -> 23674282 -> 23674369; the signal at 90000101 sits inside one merged link
(23674274,1001,90000100,90000101,'SRID=4326;MULTILINESTRING((-122.292109 37.869225,-122.293814 37.8745))','SAN PABLO AVE',604.4,2,5,0,2,0,35,'F',3,'N','N'),
(23674280,1001,90000101,90000102,'SRID=4326;MULTILINESTRING((-122.293814 37.8745,-122.295592 37.88))','SAN PABLO AVE',630.2,2,5,0,2,0,35,'F',3,'N','N'),
(23674282,1001,90000102,90000104,'SRID=4326;MULTILINESTRING((-122.295592 37.88,-122.301785 37.899155))','SAN PABLO AVE',2194.8,2,5,0,2,0,35,'F',3,'N','N'),
(23674369,1001,90000104,90000105,'SRID=4326;MULTILINESTRING((-122.301785 37.899155,-122.301961 37.8997))','SAN PABLO AVE',62.4,2,5,0,2,0,35,'F',3,'N','N'),
-- San Pablo Ave southbound (dir T, ref at south end): 23674368 -> 23674370 -> 24579659
(23674368,1001,90000202,90000205,'SRID=4326;MULTILINESTRING((-122.29582 37.88,-122.301931 37.8989))','SAN PABLO AVE',2165.6,2,5,2,0,35,0,'T',3,'N','N'),
(23674370,1001,90000201,90000202,'SRID=4326;MULTILINESTRING((-122.292231 37.868899,-122.29582 37.88))','SAN PABLO AVE',1272.0,2,5,2,0,35,0,'T',3,'N','N'),
(24579659,1001,90000200,90000201,'SRID=4326;MULTILINESTRING((-122.292005 37.8682,-122.292231 37.868899))','SAN PABLO AVE',80.1,2,5,2,0,35,0,'T',3,'N','N'),
-- Cross street: west part (lanes and speeds 0, filled from lane_cat/speed_cat), the 20 m intersection-intersection
-- link between the carriageways (consolidated into a composite node), east part (in CreateNetwork 2, not in 4)
(23688929,1002,90000202,90000300,'SRID=4326;MULTILINESTRING((-122.29582 37.88,-122.299 37.88))','GILMAN ST',279.8,1,6,0,0,0,0,'B',4,'N','N'),
(127800731,1002,90000202,90000102,'SRID=4326;MULTILINESTRING((-122.29582 37.88,-122.295592 37.88))','GILMAN ST',20.1,1,6,1,1,25,25,'B',4,'Y','N'),
(23680527,1002,90000301,90000102,'SRID=4326;MULTILINESTRING((-122.2925 37.88,-122.295592 37.88))','GILMAN ST',272.0,1,6,1,1,25,25,'B',4,'N','N'),
-- Stub at the NB signal node, dropped by modified_navteq_links (func_class 5), so the NB links around it still merge
(23674285,1003,90000101,90000303,'SRID=4326;MULTILINESTRING((-122.293814 37.8745,-122.2915 37.8745))','STUB ST',203.6,1,6,1,1,25,25,'B',4,'N','N'),
-- Residential street (func_class 5): not read by BuildModelGraph unless its feature keeps all links
(127800732,1004,90000301,90000302,'SRID=4326;MULTILINESTRING((-122.2925 37.88,-122.2925 37.883))','SIDE ST',333.0,1,7,1,1,15,15,'B',5,'N','N'),
-- Highway northbound: entry link (own feature), 4 merged links (about 2.7 km, split in two), junction 90000405,
-- 3 merged links, exit link (own feature; ramp 'Y' but listed in dca.majhwys, so a highway link)
(28409300,2000,90000400,90000401,'SRID=4326;MULTILINESTRING((-122.312 37.856,-122.312 37.86))','I-80',444.0,3,2,0,4,0,65,'F',1,'N','N'),
(28409333,2001,90000401,90000402,'SRID=4326;MULTILINESTRING((-122.312 37.86,-122.312 37.8663))','I-80',699.3,3,2,0,4,0,65,'F',1,'N','N'),
(28409334,2001,90000402,90000403,'SRID=4326;MULTILINESTRING((-122.312 37.8663,-122.312 37.8717))','I-80',599.4,3,2,0,4,0,65,'F',1,'N','N'),
(28409335,2001,90000403,90000404,'SRID=4326;MULTILINESTRING((-122.312 37.8717,-122.312 37.878))','I-80',699.3,3,2,0,4,0,65,'F',1,'N','N'),
(28409349,2001,90000404,90000405,'SRID=4326;MULTILINESTRING((-122.312 37.878,-122.312 37.8843))','I-80',699.3,3,2,0,4,0,65,'F',1,'N','N'),
(717178252,2001,90000405,90000406,'SRID=4326;MULTILINESTRING((-122.312 37.8843,-122.312 37.8883))','I-80',444.0,3,2,0,4,0,65,'F',1,'N','N'),
(717178253,2001,90000406,90000407,'SRID=4326;MULTILINESTRING((-122.312 37.8883,-122.312 37.8923))','I-80',444.0,3,2,0,4,0,65,'F',1,'N','N'),
(23751971,2001,90000407,90000408,'SRID=4326;MULTILINESTRING((-122.312 37.8923,-122.312 37.8962))','I-80',432.9,3,2,0,4,0,65,'F',1,'N','N'),
(28409399,2002,90000408,90000409,'SRID=4326;MULTILINESTRING((-122.312 37.8962,-122.312 37.901))','I-80',532.8,3,2,0,4,0,65,'F',1,'N','Y'),
-- Ramp path from the highway junction to the westbound highway: two ramps of different features
(120902323,2004,90000405,90000500,'SRID=4326;MULTILINESTRING((-122.312 37.8843,-122.3145 37.8858))','I-80 RAMP',275.8,1,4,0,1,0,45,'F',3,'N','Y'),
(120902324,2005,90000500,90000501,'SRID=4326;MULTILINESTRING((-122.3145 37.8858,-122.317 37.887))','I-580 RAMP',257.1,1,4,0,1,0,45,'F',3,'N','Y'),
-- Second highway, westbound, fed only by the ramp
(120899626,2003,90000501,90000502,'SRID=4326;MULTILINESTRING((-122.317 37.887,-122.323 37.888))','I-580',539.3,3,2,0,3,0,65,'F',2,'N','N'),
(120899636,2003,90000502,90000503,'SRID=4326;MULTILINESTRING((-122.323 37.888,-122.329 37.889))','I-580',539.3,3,2,0,3,0,65,'F',2,'N','N');

-- Conditions: signals (type 16) inside the merged NB link (23674274, at its non-reference node 90000101) and at the
-- cross street on both carriageways; a stop sign (type 17, cndmod '20') on the cross street's east part westbound;
-- a turn restriction (type 7): from the west part of the cross street eastbound, over the intersection-intersection
-- link, no left turn onto San Pablo northbound (23674282). end_of_lk 'R' = at the reference node.
INSERT INTO dca.cdms (cond_id, link_id, end_of_lk, cond_type) VALUES
(3001,23674274,'N',16), (3002,23674280,'N',16), (3003,23674368,'R',16), (4001,23680527,'N',17), (5001,23688929,'R',7);
INSERT INTO dca.cndmod (cond_id, mod_val) VALUES (4001,'20');
INSERT INTO dca.rdms (link_id, cond_id, man_linkid, seq_number) VALUES
(23688929,5001,127800731,1), (23688929,5001,23674282,2);

-- Major highway list: keeps the highway exit link (ramp 'Y' in dca.streets) from being a ramp.
INSERT INTO dca.majhwys (link_id) VALUES (28409399);

-- Modified link: the stub is given func_class 5, so BuildModelGraph leaves it out.
INSERT INTO model_graph.modified_navteq_links (fk_link_id, func_class) VALUES (23674285, 5);

-- GPS logger trips on 2010-04-29 (Berkeley local time), driving San Pablo Ave northbound:
-- trip 1 crosses vtl1 then vtl2, trip 2 crosses vtl1 only, trip 19 crosses both (GPSLogger leaves it out).
INSERT INTO gps_logger.arterial_gps_data (fk_trip, date, geom, heading) VALUES
('1','2010-04-29 15:00:00','SRID=4326;POINT(-122.292036 37.869000)',346),
('1','2010-04-29 15:00:11','SRID=4326;POINT(-122.292359 37.870000)',346),
('1','2010-04-29 15:01:09','SRID=4326;POINT(-122.293976 37.875000)',346),
('1','2010-04-29 15:02:06','SRID=4326;POINT(-122.295592 37.880000)',346),
('1','2010-04-29 15:03:03','SRID=4326;POINT(-122.297209 37.885000)',346),
('1','2010-04-29 15:04:01','SRID=4326;POINT(-122.298825 37.890000)',346),
('1','2010-04-29 15:04:58','SRID=4326;POINT(-122.300442 37.895000)',346),
('1','2010-04-29 15:05:44','SRID=4326;POINT(-122.301735 37.899000)',346),
('1','2010-04-29 15:05:52','SRID=4326;POINT(-122.301961 37.899700)',346),
('2','2010-04-29 16:00:00','SRID=4326;POINT(-122.292036 37.869000)',346),
('2','2010-04-29 16:00:11','SRID=4326;POINT(-122.292359 37.870000)',346),
('2','2010-04-29 16:01:09','SRID=4326;POINT(-122.293976 37.875000)',346),
('2','2010-04-29 16:02:00','SRID=4326;POINT(-122.295431 37.879500)',346),
('19','2010-04-29 17:00:00','SRID=4326;POINT(-122.292036 37.869000)',346),
('19','2010-04-29 17:00:11','SRID=4326;POINT(-122.292359 37.870000)',346),
('19','2010-04-29 17:01:09','SRID=4326;POINT(-122.293976 37.875000)',346),
('19','2010-04-29 17:02:06','SRID=4326;POINT(-122.295592 37.880000)',346),
('19','2010-04-29 17:03:03','SRID=4326;POINT(-122.297209 37.885000)',346),
('19','2010-04-29 17:04:01','SRID=4326;POINT(-122.298825 37.890000)',346),
('19','2010-04-29 17:04:58','SRID=4326;POINT(-122.300442 37.895000)',346),
('19','2010-04-29 17:05:44','SRID=4326;POINT(-122.301735 37.899000)',346),
('19','2010-04-29 17:05:52','SRID=4326;POINT(-122.301961 37.899700)',346);

-- Taxi points on 2011-08-16: cab1 and cab2 on San Pablo Ave (inside the San Pablo network polygon; cab1 has one gap
-- over 600 s), cab3 in San Francisco (outside).
INSERT INTO cabspotting.raw (name, date, geom) VALUES
('cab1','2011-08-16 10:00:00','SRID=4326;POINT(-122.294204 37.875000)'),
('cab1','2011-08-16 10:01:00','SRID=4326;POINT(-122.294107 37.874700)'),
('cab1','2011-08-16 10:02:30','SRID=4326;POINT(-122.293961 37.874250)'),
('cab1','2011-08-16 10:20:00','SRID=4326;POINT(-122.292264 37.869000)'),
('cab2','2011-08-16 09:00:00','SRID=4326;POINT(-122.297209 37.885000)'),
('cab2','2011-08-16 09:00:30','SRID=4326;POINT(-122.297694 37.886500)'),
('cab2','2011-08-16 09:01:30','SRID=4326;POINT(-122.298664 37.889500)'),
('cab3','2011-08-16 08:00:00','SRID=4326;POINT(-122.419400 37.774900)'),
('cab3','2011-08-16 08:01:00','SRID=4326;POINT(-122.419400 37.774900)');

-- NAVTEQ probe feed: a few points of one vehicle on 2011-08-16 on San Pablo Ave.
INSERT INTO navteq_probe_feed.raw (id, date, geom) VALUES
('nv1','2011-08-16 12:00:00','SRID=4326;POINT(-122.298825 37.890000)'),
('nv1','2011-08-16 12:00:20','SRID=4326;POINT(-122.299472 37.892000)'),
('nv1','2011-08-16 12:01:00','SRID=4326;POINT(-122.300765 37.896000)');

-- Taxi path inference records of 2011-08-16, one row per Navteq link of each route (direction true = ref -> nref):
-- cab1 has two routes (southbound, or southbound then west on the cross street), cab2 one northbound route across the
-- signal inside the merged link, cab4 one route on the residential street, which is in no model graph link.
INSERT INTO cabspotting.path_inference (id, start_time, end_time, route_ndx, probability, start_offset, end_offset, ndx, link_id, direction) VALUES
('cab1','2011-08-16 10:00:00','2011-08-16 10:02:30',0,0.8,100,50,0,23674368,false),
('cab1','2011-08-16 10:00:00','2011-08-16 10:02:30',0,0.8,100,50,1,23674370,false),
('cab1','2011-08-16 10:00:00','2011-08-16 10:02:30',1,0.2,100,100,0,23674368,false),
('cab1','2011-08-16 10:00:00','2011-08-16 10:02:30',1,0.2,100,100,1,23688929,true),
('cab2','2011-08-16 09:00:00','2011-08-16 09:01:30',0,1.0,100,300,0,23674274,true),
('cab2','2011-08-16 09:00:00','2011-08-16 09:01:30',0,1.0,100,300,1,23674280,true),
('cab4','2011-08-16 11:00:00','2011-08-16 11:00:40',0,1.0,10,200,0,127800732,true);
