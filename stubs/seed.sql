-- Stand-in seed rows: users, roles and experts are written by another service.
INSERT INTO neo_engagepro_engage_role (role_name, is_deleted) VALUES ('E_ADMIN', 0), ('E_SUPER_ADMIN', 0), ('E_SPOC_ADMIN', 0);

INSERT INTO neo_engagepro_engage_user (user_name, first_name, last_name, is_deleted) VALUES
    ('admin', 'Ada', 'Admin', 0),
    ('superadmin', 'Sam', 'Super', 0),
    ('spoc1', 'Pia', 'Spoc', 0),
    ('spoc2', 'Raj', 'Spoc', 0);

INSERT INTO neo_engagepro_enagage_user_role (user_name, role_name) VALUES
    ('admin', 'E_ADMIN'),
    ('superadmin', 'E_SUPER_ADMIN'),
    ('spoc1', 'E_SPOC_ADMIN'),
    ('spoc2', 'E_SPOC_ADMIN');

INSERT INTO neo_engagepro_expert (name, first_name, last_name, email, mobile_number) VALUES
    ('expert1', 'Elena', 'Marsh', 'elena.marsh@example.com', '5550101'),
    ('expert2', 'Omar', 'Reyes', 'omar.reyes@example.com', '5550102'),
    ('expert3', 'Lin', 'Okafor', 'lin.okafor@example.com', '5550103');
