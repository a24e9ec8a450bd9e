-- Every schema, table, column and type that the programs read or write.
-- Loaded once into the database named by DB_ENV (see scripts/setup-db.sh).
CREATE EXTENSION IF NOT EXISTS postgis;

-- PostGIS 3 renamed st_length_spheroid to ST_LengthSpheroid; the programs still call the old name.
CREATE FUNCTION public.st_length_spheroid(geometry, spheroid) RETURNS double precision
    AS 'SELECT ST_LengthSpheroid($1, $2)' LANGUAGE sql IMMUTABLE STRICT;

DO $$ BEGIN
    EXECUTE format('ALTER DATABASE %I SET search_path = model_graph, public', current_database());
END $$;
SET search_path = model_graph, public;

-- NAVTEQ data
CREATE SCHEMA dca;
CREATE TABLE dca.streets (
    link_id bigint, feat_id bigint, ref_in_id bigint, nref_in_id bigint,
    the_geom geometry(MultiLineString, 4326), st_name varchar, link_length real,
    lane_cat smallint, speed_cat smallint, to_lanes smallint, from_lanes smallint,
    to_spd_lim real, fr_spd_lim real, dir_travel varchar(1), func_class smallint,
    interinter varchar(1), ramp varchar(1));
CREATE TABLE dca.cdms (cond_id bigint, link_id bigint, end_of_lk varchar(1), cond_type integer);
CREATE TABLE dca.rdms (link_id bigint, cond_id bigint, man_linkid bigint, seq_number integer);
CREATE TABLE dca.cndmod (cond_id bigint, mod_val varchar);
CREATE TABLE dca.majhwys (link_id bigint);

-- Model graph
CREATE SCHEMA model_graph;
CREATE TYPE model_graph.link_type AS ENUM ('highway', 'arterial', 'ramp');
CREATE TABLE model_graph.feature_id_class (
    feature_id bigint, road_type model_graph.link_type, keep_all_links boolean DEFAULT false);
CREATE TABLE model_graph.modified_navteq_links (
    fk_link_id bigint, func_class smallint, fr_spd_lim real, to_spd_lim real,
    from_lanes smallint, to_lanes smallint, dir_travel varchar(1), ramp boolean);
CREATE TABLE model_graph.node (nodeid integer);
CREATE TABLE model_graph.node_composite_intersection (fk_nodeid integer, fk_link_id bigint);
CREATE TABLE model_graph.link (
    lid integer, fk_start_node integer, fk_end_node integer, link_type model_graph.link_type);
CREATE TABLE model_graph.link_navteq_link (
    fk_lid integer, ndx integer, fk_link_id bigint, isfromrefnode boolean);
CREATE TABLE model_graph.node_in_links (fk_nodeid integer, fk_incoming_link integer);
CREATE TABLE model_graph.node_out_links (fk_nodeid integer, fk_outgoing_link integer);
CREATE TABLE model_graph.node_links (fk_nodeid integer, fk_incoming_link integer, fk_outgoing_link integer);
CREATE TABLE model_graph.network (
    nid serial, name varchar, highway_timestep real, highway_num_ensembles smallint,
    highway_useradar boolean, highway_usepems boolean, highway_usevtl boolean,
    highway_dataassimilation_timestep real, bounding_polygon geometry(MultiPolygon, 4326));
CREATE TABLE model_graph.network_links (fk_nid integer, fk_lid integer, nb_cells smallint);
CREATE TABLE model_graph.traffic_flow (
    fk_lid integer, fk_nid integer, fk_nodeid integer, flow_type varchar, capacity real);
CREATE TABLE model_graph.traffic_flow_links (
    fk_lid integer, fk_nid integer, fk_flow_type varchar, fk_connected_lid integer);

-- Probe data. A path inference table holds one row per Navteq link of each route of a record.
CREATE SCHEMA gps_logger;
CREATE TABLE gps_logger.arterial_gps_data (
    fk_trip varchar, date timestamp, geom geometry(Point, 4326), heading smallint);
CREATE TABLE gps_logger.link_travel_times (
    id varchar, start_time timestamp, end_time timestamp, route_ndx integer, probability real,
    start_offset real, end_offset real, ndx integer, link_id bigint, direction boolean);
CREATE TABLE gps_logger.route_travel_times (LIKE gps_logger.link_travel_times);

CREATE SCHEMA cabspotting;
CREATE TABLE cabspotting.raw (name varchar, date timestamp, geom geometry(Point, 4326));
CREATE TABLE cabspotting.path_inference (LIKE gps_logger.link_travel_times);

CREATE SCHEMA navteq_probe_feed;
CREATE TABLE navteq_probe_feed.raw (id varchar, date timestamp, geom geometry(Point, 4326));
