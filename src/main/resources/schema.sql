CREATE TABLE neo_engagepro_engage_role (
    role_name NVARCHAR(255) NOT NULL PRIMARY KEY,
    is_deleted BIT DEFAULT 0
);

CREATE TABLE neo_engagepro_engage_user (
    user_name NVARCHAR(255) NOT NULL PRIMARY KEY,
    first_name NVARCHAR(255) NOT NULL,
    last_name NVARCHAR(255) DEFAULT '',
    is_deleted BIT DEFAULT 0
);

CREATE TABLE neo_engagepro_enagage_user_role (
    user_name NVARCHAR(255) NOT NULL,
    role_name NVARCHAR(255) NOT NULL
);

CREATE TABLE neo_engagepro_expert (
    name NVARCHAR(255) NOT NULL PRIMARY KEY,
    first_name NVARCHAR(255),
    last_name NVARCHAR(255),
    email NVARCHAR(255),
    mobile_number NVARCHAR(255)
);

CREATE TABLE neo_engagepro_product (
    id BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
    name NVARCHAR(255) NOT NULL,
    path NVARCHAR(MAX) NOT NULL,
    type NVARCHAR(255) NOT NULL,
    created_by NVARCHAR(255) NOT NULL,
    created_on DATETIME NOT NULL,
    updated_by NVARCHAR(255) NOT NULL,
    updated_on DATETIME NOT NULL,
    is_deleted BIT DEFAULT 0
);

CREATE TABLE neo_engagepro_sub_product (
    id BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
    name NVARCHAR(255) NOT NULL,
    path NVARCHAR(MAX) NOT NULL,
    type NVARCHAR(255) NOT NULL,
    created_by NVARCHAR(255) NOT NULL,
    created_on DATETIME NOT NULL,
    updated_by NVARCHAR(255) NOT NULL,
    updated_on DATETIME NOT NULL,
    is_deleted BIT DEFAULT 0,
    root_id BIGINT NOT NULL,
    category_level INT NOT NULL,
    parent_id BIGINT,
    is_read BIT DEFAULT 1
);

CREATE TABLE neo_engagepro_product_spoc (
    product_id BIGINT NOT NULL,
    user_name NVARCHAR(255) NOT NULL
);

CREATE TABLE neo_engagepro_product_expert (
    product_id BIGINT NOT NULL,
    expert_name NVARCHAR(255) NOT NULL
);

CREATE TABLE neo_engagepro_sub_product_spoc (
    sub_product_id BIGINT NOT NULL,
    user_name NVARCHAR(255) NOT NULL
);

CREATE TABLE neo_engagepro_sub_product_expert (
    sub_product_id BIGINT NOT NULL,
    expert_name NVARCHAR(255) NOT NULL
);
